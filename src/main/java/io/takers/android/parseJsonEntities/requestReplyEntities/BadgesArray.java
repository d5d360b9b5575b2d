/*
 * Pageable list of badges read from the "data" key. setDefaultValues replaces it with an empty
 * array so that loops over it are safe from null.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

public class BadgesArray extends PageableEntity {
    @SerializedName("data")
    public BadgeEntity[] badgeEntities;

    @Override
    public JsonEntity setDefaultValues() {
        badgeEntities = new BadgeEntity[0];
        return this;
    }
}

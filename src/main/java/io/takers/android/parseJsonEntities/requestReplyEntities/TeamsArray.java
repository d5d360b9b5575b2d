/*
 * Pageable reply whose JSON "data" array is read into TeamEntity objects. setDefaultValues returns
 * an empty array instead of the base null, so callers can loop over it without a null check.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

public class TeamsArray extends PageableEntity {
    @SerializedName("data")
    public TeamEntity[] teamEntities;

    @Override
    public JsonEntity setDefaultValues() {
        teamEntities = new TeamEntity[0];
        return this;
    }
}

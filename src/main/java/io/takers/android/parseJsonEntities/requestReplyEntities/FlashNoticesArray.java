/*
 * Holds one page of flash notices read from the JSON key "array", with paging fields inherited
 * from PageableEntity.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.PageableEntity;

public class FlashNoticesArray extends PageableEntity {

    @SerializedName("array")
    public FlashNoticeEntity[] flashNoticeEntities;

    @Override
    public JsonEntity setDefaultValues() {
        // An empty array rather than null lets callers loop over the notices right away.
        this.flashNoticeEntities = new FlashNoticeEntity[]{};

        return this;
    }

}

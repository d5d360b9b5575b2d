/*
 * Notice that wraps a single badge. setDefaultValues leaves the badge field as it is.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FlashNoticeEntity extends JsonEntity {
    public BadgeEntity badge;

    @Override
    public FlashNoticeEntity setDefaultValues() {
        return this;
    }
}

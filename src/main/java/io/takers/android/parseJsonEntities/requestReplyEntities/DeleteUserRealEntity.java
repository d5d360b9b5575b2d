/*
 * Reply to a user deletion that has no fields of its own. setDefaultValues returns the instance
 * unchanged.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class DeleteUserRealEntity extends JsonEntity {
    @Override
    public DeleteUserRealEntity setDefaultValues() {
        return this;
    }
}

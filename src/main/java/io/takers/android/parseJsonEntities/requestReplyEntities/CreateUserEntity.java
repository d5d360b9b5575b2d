/*
 * Reply to creating a user that has no fields of its own. setDefaultValues returns the instance
 * unchanged.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class CreateUserEntity extends JsonEntity {
    @Override
    public CreateUserEntity setDefaultValues() {
        return this;
    }
}

/*
 * Entity with no fields. setDefaultValues returns the instance unchanged.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class EmptyEntity extends JsonEntity {
    @Override
    public EmptyEntity setDefaultValues() {
        return this;
    }
}

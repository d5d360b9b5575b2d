/*
 * Item property entry holding a property code, a show flag and an integer value. setDefaultValues
 * leaves all three as they are.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class EndInEntity extends JsonEntity {
    public String itemPropertyCode;
    public boolean show;
    public int value;

    @Override
    public EndInEntity setDefaultValues() {
        return this;
    }
}

/*
 * Holds a single item property: its code, a float value and whether it is shown.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ItemPropertyEntity extends JsonEntity {

    public String itemPropertyCode;
    public float value;
    public boolean show;

    @Override
    public ItemPropertyEntity setDefaultValues() {
        return this;
    }
}

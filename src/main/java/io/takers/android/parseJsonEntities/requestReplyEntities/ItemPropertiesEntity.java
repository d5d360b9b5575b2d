/*
 * Groups the distance, energy and time properties of an item; each one holds a code, a float value
 * and a visibility flag.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ItemPropertiesEntity extends JsonEntity {

    public ItemPropertyEntity distance;
    public ItemPropertyEntity energy;
    public ItemPropertyEntity time;

    @Override
    public ItemPropertiesEntity setDefaultValues() {
        return this;
    }
}

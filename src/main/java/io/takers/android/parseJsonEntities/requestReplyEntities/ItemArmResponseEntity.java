/*
 * Holds the reply to arming an item: the affected territory, the item, the updated user and any
 * warnings.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ItemArmResponseEntity extends JsonEntity {

    public TerritoryEntity territory;
    public ItemEntity item;
    public UserEntity user;
    public WarningEntity[] warnings;

    @Override
    public ItemArmResponseEntity setDefaultValues() {
        return this;
    }
}

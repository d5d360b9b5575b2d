/*
 * Holds the reply to using an item, with the updated user, territory and item, a coin count and a
 * move id.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ItemUseResponseEntity extends JsonEntity {

    public UserEntity user;
    public TerritoryEntity territory;
    public ItemEntity item;
    public int coins;
    public String moveId;

    @Override
    public ItemUseResponseEntity setDefaultValues() {
        return this;
    }
}

/*
 * Holds a purchase reply with the updated user and the coin, gem and energy amounts as ints.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class PurchaseResponseEntity extends JsonEntity {

    public UserEntity user;
    public int coins;
    public int gems;
    public int energy;

    @Override
    public PurchaseResponseEntity setDefaultValues() {
        return this;
    }
}

/*
 * Holds the reply to a purchase from an ad: coins as a string and the updated user.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class PurchaseFromAdEntity extends JsonEntity {

    public String coins;
    public UserEntity user;

    @Override
    public PurchaseFromAdEntity setDefaultValues() {
        return this;
    }
}

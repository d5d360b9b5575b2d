/*
 * Reply after collecting coins, holding the updated user and the coin amount as text.
 * setDefaultValues changes nothing.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class CollectCoinsResponseEntity extends JsonEntity {
    public UserEntity user;
    public String coins;

    @Override
    public CollectCoinsResponseEntity setDefaultValues() {
        return this;
    }
}

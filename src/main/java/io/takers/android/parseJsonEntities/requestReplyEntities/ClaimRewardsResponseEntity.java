/*
 * Reply to claiming rewards, holding the coins, gems and points granted and the user record.
 * setDefaultValues gives the user field an empty UserShallowEntity.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ClaimRewardsResponseEntity extends JsonEntity {
    public int coins;
    public int gems;
    public int points;
    public UserShallowEntity user;

    @Override
    public JsonEntity setDefaultValues() {
        user = new UserShallowEntity();
        return null;
    }
}

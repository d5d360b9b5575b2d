/*
 * Reply holding a coin amount as text and a user. setDefaultValues stores a UserEntity, a subtype
 * of UserShallowEntity, in the user field.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FbAcceptEntity extends JsonEntity {
    public String coins;
    public UserShallowEntity user;

    @Override
    public FbAcceptEntity setDefaultValues() {
        user = new UserEntity();
        return this;
    }
}

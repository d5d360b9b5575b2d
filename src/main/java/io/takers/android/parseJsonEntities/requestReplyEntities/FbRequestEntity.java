/*
 * One request between two fbUserId values, with a type and a sender. setDefaultValues puts an
 * empty UserEntity into the sender field, which is typed UserShallowEntity.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FbRequestEntity extends JsonEntity {
    public String fbRequestId;
    public String fromFbUserId;
    public String toFbUserId;
    public String type;
    public UserShallowEntity sender;

    @Override
    public FbRequestEntity setDefaultValues() {
        sender = new UserEntity();
        return this;
    }
}

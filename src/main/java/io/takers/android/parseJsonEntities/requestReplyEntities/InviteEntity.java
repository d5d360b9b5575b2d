/*
 * Describes an invite entry: its type, the user concerned, a join id and its creation time.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.Date;

public class InviteEntity extends JsonEntity {

    public String type;
    public UserEntity user;
    public String joinId;
    public Date createdAt;

    @Override
    public InviteEntity setDefaultValues() {
        // These defaults give a blank user and the current time, so neither is null.
        user = new UserEntity();
        createdAt = new Date();

        return this;
    }
}

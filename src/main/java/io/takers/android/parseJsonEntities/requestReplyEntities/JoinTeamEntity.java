/*
 * Holds the result of a team join: the team id and a status string.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class JoinTeamEntity extends JsonEntity {

    public String teamId;
    public String status;

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}

/*
 * Wraps a single team id.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class TeamIdEntity extends JsonEntity {

    public String teamId;

    @Override
    public JsonEntity setDefaultValues() {
        return this;
    }
}

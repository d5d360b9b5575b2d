/*
 * Reply holding a single fbUserId string. setDefaultValues changes nothing.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FbConnectedEntity extends JsonEntity {
    public String fbUserId;

    @Override
    public FbConnectedEntity setDefaultValues() {
        return this;
    }
}

/*
 * Reply that carries a device id after device registration.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class DeviceRegisterEntity extends JsonEntity {

    public int deviceId;

    @Override
    public JsonEntity setDefaultValues() {
        return null;
    }
}

/*
 * One warning with a message and a reason from JSON; nothing needs defaults, so setDefaultValues
 * returns the instance unchanged.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class WarningEntity extends JsonEntity {
    public String message;
    public String reason;

    @Override
    public WarningEntity setDefaultValues() {
        return this;
    }

}

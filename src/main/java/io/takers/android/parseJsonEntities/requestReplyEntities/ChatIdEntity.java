/*
 * Reply carrying only a chat id. setDefaultValues leaves it untouched.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ChatIdEntity extends JsonEntity {
    public String chatId;

    @Override
    public ChatIdEntity setDefaultValues() {
        return this;
    }
}

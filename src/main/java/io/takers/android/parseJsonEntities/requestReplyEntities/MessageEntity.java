/*
 * Describes a chat message with its ids, owner, text, and creation and confirmation times. A
 * message built on the device gets its own random deviceMessageId.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.Date;
import java.util.UUID;

public class MessageEntity extends JsonEntity {

    public Date confirmedAt;
    public Date createdAt;
    public String messageId;
    public String chatId;
    public UserShallowEntity owner;
    public String message;
    public String deviceMessageId;

    /**
     * Each call creates a new random UUID string, so two messages with the same text and chat
     * still differ by deviceMessageId.
     */
    public MessageEntity(UserShallowEntity owner, String message, String chatId) {
        this.owner = owner;
        this.message = message;
        this.chatId = chatId;
        deviceMessageId = UUID.randomUUID().toString();
    }

    @Override
    public MessageEntity setDefaultValues() {
        messageId = "";
        chatId = "";
        owner = new UserShallowEntity();
        createdAt = new Date();
        confirmedAt = null;

        return this;
    }

    public String getFromName() {
        // Returns an empty string when there is no owner.
        return owner == null ? "" : owner.username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) { this.message = message; }

}

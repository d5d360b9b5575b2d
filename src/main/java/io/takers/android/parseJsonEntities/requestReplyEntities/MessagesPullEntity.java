/*
 * Holds a poll reply: counts of new notifications and new flash notices, plus the ids of the
 * latest message.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class MessagesPullEntity extends JsonEntity {

    public int newNotificationCount;
    public int newFlashNoticeCount;
    public LastMessage lastMessage;

    @Override
    public MessagesPullEntity setDefaultValues() {
        // The default gives a blank LastMessage, so lastMessage.messageId can be read without a
        // null check.
        lastMessage = new LastMessage();

        return this;
    }

    public class LastMessage {

        public String messageId;
        public String searchId;
    }
}

/*
 * One chat summary linked to a team or user, with an online flag and an unread count kept as text.
 * setDefaultValues resets the picture to an empty FileObject.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ChatEntity extends JsonEntity {
    public String type;
    public String chatId;
    public String teamId;
    public String userId;
    public boolean online;
    public String unreadMessages;
    public String name;
    public FileObject picture;

    @Override
    public ChatEntity setDefaultValues() {
        picture = new FileObject();
        return this;
    }
}

/*
 * List of chat summaries read from the "data" key, which setDefaultValues resets to an empty
 * array.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class ChatsArray extends JsonEntity {
    @SerializedName("data")
    public ChatEntity[] chats;

    @Override
    public ChatsArray setDefaultValues() {
        chats = new ChatEntity[0];
        return this;
    }
}

/*
 * Holds a list of chat messages read from the JSON key "data".
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.util.ArrayList;
import java.util.List;

public class MessagesArray extends JsonEntity {

    @SerializedName("data")
    public List<MessageEntity> messages;

    @Override
    public MessagesArray setDefaultValues() {
        // A fresh empty ArrayList by default; MessagesPagingArray also depends on this through its
        // call to super.
        messages = new ArrayList<>();

        return this;
    }
}

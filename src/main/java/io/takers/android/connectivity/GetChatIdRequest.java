package io.takers.android.connectivity;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatIdEntity;

/**
 * Looks up the chat id for a user; the method code 0 is inherited from ChatsRequest.
 */
public class GetChatIdRequest extends ChatsRequest {
    public GetChatIdRequest( ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    /**
     * userId must be set through setUserId before this is built.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("") + withSuffix(userId);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ChatIdEntity.class;
    }
}

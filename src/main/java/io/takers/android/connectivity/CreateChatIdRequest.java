package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatIdEntity;

/**
 * Same URL as GetChatIdRequest; only the method code differs.
 */
public class CreateChatIdRequest extends ChatsRequest {
    public CreateChatIdRequest( ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    /**
     * userId must be set through setUserId, which returns ChatsRequest, before the URL is built.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("") + withSuffix(userId);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ChatIdEntity.class;
    }

    /**
     * Method code 1, where GetChatIdRequest inherits code 0.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}

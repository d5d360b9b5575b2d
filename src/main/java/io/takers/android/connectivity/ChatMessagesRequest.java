package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.interfaces.CursorPagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.MessagesPagingArray;

/**
 * Lists messages of one chat, paged by a cursor; the user access token requirement is inherited
 * from ChatsRequest.
 */
public class ChatMessagesRequest extends ChatsRequest implements CursorPagingInterface {
    String chatId;
    public ChatMessagesRequest( ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    /**
     * ChatsRequest.getUrl ignores its argument, so passing "" still yields the chat path; chatId
     * must be set before this is built.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("")+withSuffix(chatId)+withSuffix("messages");
    }
    public ChatMessagesRequest setChatId(String chatId){
        this.chatId=chatId;
        return this;
    }
    @Override
    protected Class<?> getResultEntityClass() {
        return MessagesPagingArray.class;
    }

    /**
     * Paging values travel as value pairs, and each setter returns this subtype so calls can be
     * chained.
     */
    @Override
    public ChatMessagesRequest setLimit(int limit) {
        addValuePair("limit",limit);
        return this;
    }

    @Override
    public ChatMessagesRequest setBefore(String before) {
        addValuePair("before", before);
        return this;
    }

    @Override
    public ChatMessagesRequest setAfter(String after) {
        addValuePair("after", after);
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}

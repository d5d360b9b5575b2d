package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatsArray;

/**
 * Base for the chat requests; the subclasses reuse its chat path, its user-token requirement and
 * userId.
 */
public class ChatsRequest extends BaseJsonServerRequest {
    /**
     * Package-visible so CreateChatIdRequest and GetChatIdRequest can put it in their URLs.
     */
    String userId;
    public ChatsRequest( ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }
    public ChatsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener, ServerErrorListener serverErrorListener ){
        super(jsonRequestParams,serverSuccessListener,serverErrorListener);
    }
    /**
     * The argument is ignored, which lets subclasses call super.getUrl("") and still get the chat
     * segment.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("chat");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ChatsArray.class;
    }
    /**
     * Returns ChatsRequest, so chaining from a subclass loses the subclass type.
     */
    public ChatsRequest setUserId(String userId){
        this.userId=userId;
        return this;
    }
    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
    @Override
    protected boolean requiresUserAccessToken(){
        return true;
    }
}

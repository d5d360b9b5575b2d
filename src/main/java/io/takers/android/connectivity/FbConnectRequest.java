package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbConnectedEntity;

/**
 * Connects a Facebook account. The Facebook user id goes into the URL, the token into the body,
 * and a user access token is required.
 */
public class FbConnectRequest extends BaseJsonServerRequest {
    protected String fbUserId;
    /**
     * Declared before the constructor, yet still assigned only after super() returns, so the cast
     * sees the RequestParams passed in.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;
    public FbConnectRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(new RequestParams(),successListener,errorListener);
    }
    public FbConnectRequest setFbToken(String fbToken){
        requestParams.fbToken=fbToken;
        return this;
    }
    public FbConnectRequest setFbUserId(String fbUserId){
        this.fbUserId=fbUserId;
        return this;
    }
    /**
     * fbUserId must be set before this is built; the path is fb, then the user id, then connect.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("fb")+withSuffix(fbUserId)+withSuffix("connect");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FbConnectedEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
    @Override
    protected boolean requiresUserAccessToken(){
        return true;
    }
    public static class RequestParams extends JsonRequestParams {
        private String fbToken;
    }
}

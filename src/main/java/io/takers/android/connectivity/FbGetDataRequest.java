package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.base.FbBaseDataRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbRequestArray;

/**
 * Fetches Facebook requests with offset paging.
 */
public class FbGetDataRequest extends FbBaseDataRequest implements PagingInterface {

    public FbGetDataRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(new RequestParams(),successListener,errorListener);
    }

    /**
     * Initialized after super() returns, so the cast sees the RequestParams instance passed in.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;

    /**
     * Token and type are stored in the params object, while limit and offset below go through
     * addValuePair instead.
     */
    public FbGetDataRequest setFbToken(String fbToken) {
        requestParams.fbToken = fbToken;
        return this;
    }

    public FbGetDataRequest setType(String type) {
        requestParams.type = type;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FbRequestArray.class;
    }

    /**
     * Each paging setter returns this subtype, so calls can be chained.
     */
    @Override
    public FbGetDataRequest setLimit(int limit) {
        addValuePair("limit",limit);
        return this;
    }

    @Override
    public FbGetDataRequest setOffset(int offset) {
        addValuePair("offset",offset);
        return this;
    }
    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private String fbToken;
        private String type;
    }
}

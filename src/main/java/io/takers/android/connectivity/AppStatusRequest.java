package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.AppStatusEntity;

public class AppStatusRequest extends BaseJsonServerRequest {
    public AppStatusRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(successListener,errorListener);
    }
    public AppStatusRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(jsonRequestParams,successListener,errorListener);
    }
    /**
     * The argument is ignored; this request always builds its URL from the fixed "status" segment.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("status");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return AppStatusEntity.class;
    }

    /**
     * Method code 0, the same code used by the other read-only status and list requests here.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}

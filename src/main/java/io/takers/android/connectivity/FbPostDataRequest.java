package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.base.FbBaseDataRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.EmptyEntity;

import java.util.List;

/**
 * Posts Facebook request data and expects an empty result. The URL comes unchanged from
 * FbBaseDataRequest.
 */
public class FbPostDataRequest extends FbBaseDataRequest {

    public FbPostDataRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(), successListener, errorListener);
    }

    /**
     * Initialized after super() returns, so the cast sees the RequestParams instance passed in.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;

    public FbPostDataRequest setFbToken(String fbToken) {
        requestParams.fbToken = fbToken;
        return this;
    }

    public FbPostDataRequest setType(String type) {
        requestParams.type = type;
        return this;
    }

    public FbPostDataRequest setRequestId(String requestId) {
        requestParams.requestId = requestId;
        return this;
    }

    /**
     * The list is kept by reference, so caller changes made before sending show up in the request.
     */
    public FbPostDataRequest setRecipients(List<String> recipient) {
        requestParams.recipients = recipient;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return EmptyEntity.class;
    }

    /**
     * Method code 1, the same code used by the other creating and registering requests.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private String fbToken;
        private String type;
        private String requestId;
        private List<String> recipients;
    }
}

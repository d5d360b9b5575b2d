/*
 * Builds a PUT that needs the user's access token and sets one boolean status, held in a private
 * nested RequestParams object, at a URL built from "users" plus "pushNotification".
 * getResultEntityClass returns null instead of a class.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class NotificationsStatusUpdateRequest extends BaseJsonServerRequest {

    private RequestParams requestParams;

    public NotificationsStatusUpdateRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
        // The cast accepts only this class's RequestParams, which is private, so callers outside
        // the class can pass only null without a ClassCastException. With null, setStatus then
        // throws NullPointerException.
        requestParams = (RequestParams) jsonRequestParams;
    }

    /**
     * Builds the params object that setStatus writes into.
     */
    public NotificationsStatusUpdateRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(), successListener, errorListener);
        requestParams = (RequestParams) jsonRequestParams;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        return super.getUrl("users") + withSuffix("pushNotification");
    }

    /**
     * Writes into the object the base class holds. Until this runs, status keeps the boolean
     * default false.
     */
    public NotificationsStatusUpdateRequest setStatus(boolean status) {
        requestParams.status = status;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return null;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

    private static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        public boolean status;
    }
}

/*
 * Base for GET requests to the fixed "territories" path that need the user's access token;
 * subclasses supply the result type and execution.
 */
package io.takers.android.connectivity.base;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public abstract class BaseTerritoryRequest extends BaseJsonServerRequest {

    /**
     * The no-argument constructor leaves both listeners unset, so replies reach no callback unless
     * they are set elsewhere.
     */
    public BaseTerritoryRequest(){}

    public BaseTerritoryRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(null, successListener, errorListener);
    }

    public BaseTerritoryRequest(JsonRequestParams jsonEntity, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonEntity, successListener, errorListener);
    }

    @Override
    protected String getUrl(String suffix) {
        // The suffix argument is ignored, so every subclass hits the same "territories" path.
        return super.getUrl("territories");
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

}

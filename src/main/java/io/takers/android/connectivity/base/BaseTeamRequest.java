/*
 * Base for GET requests to the fixed "teams" path that need the user's access token; subclasses
 * add the result type and execution.
 */
package io.takers.android.connectivity.base;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public abstract class BaseTeamRequest extends BaseJsonServerRequest {

    /**
     * The no-argument constructor leaves both listeners unset, so replies reach no callback unless
     * they are set elsewhere.
     */
    public BaseTeamRequest(){}

    public BaseTeamRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(null, successListener, errorListener);
    }

    public BaseTeamRequest(JsonRequestParams jsonEntity, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonEntity, successListener, errorListener);
    }

    @Override
    protected String getUrl(String suffix) {
        // The suffix argument is ignored, so every subclass hits the same "teams" path.
        return super.getUrl("teams");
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

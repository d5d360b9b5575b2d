/*
 * Base for GET requests about one user that need the user's access token. The caller must call
 * setUserId before execute, because execute throws when it is missing. The id is appended to the
 * URL.
 */
package io.takers.android.connectivity.base;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public abstract class BaseUserRequest extends BaseJsonServerRequest {


    /**
     * Stays null until setUserId is called, and execute refuses to run while it is null.
     */
    private String userId;

    public BaseUserRequest(){}

    public BaseUserRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(null, successListener, errorListener);
    }

    public BaseUserRequest(JsonRequestParams jsonEntity, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonEntity, successListener, errorListener);
    }

    @Override
    protected String getUrl(String suffix) {
        // The suffix goes between "users/" and the id. For example, suffix "" and id "42" give
        // "users/42", and suffix "friends/" gives "users/friends/42".
        return super.getUrl( "users/" + suffix + userId);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

    public BaseUserRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public Request execute(Context context, Object tag, boolean enableCache) {
        // Thrown before any network work, so nothing is logged or queued.
        if(userId == null)
            throw new UserIdNotSetException();
        return super.execute(context, tag, enableCache);
    }

    /**
     * A non-static inner class, so each instance is tied to the request that threw it.
     */
    public class UserIdNotSetException extends  RuntimeException{}

}

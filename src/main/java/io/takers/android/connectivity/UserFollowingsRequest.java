/*
 * Sends an authenticated GET to the users endpoint, optionally followed by a suffix the caller
 * chooses, and parses the reply into a ShallowUsersArray.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ShallowUsersArray;

public class UserFollowingsRequest extends BaseJsonServerRequest {
    /**
     * Package-private and null unless setSuffix is called.
     */
    String suffix;

    public UserFollowingsRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public UserFollowingsRequest(JsonRequestParams requestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(requestParams, successListener, errorListener);
    }

    /**
     * Returns this so it can be chained before execute.
     */
    public UserFollowingsRequest setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    @Override
    protected String getUrl(String api) {
        // Unlike the unfollow request, the suffix is appended after super.getUrl, to the full base
        // URL, rather than passed into it. The api argument is ignored.
        return super.getUrl("users") + withSuffix(suffix);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ShallowUsersArray.class;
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

/*
 * Builds an authenticated PUT to the users path with unfollow and the follow id appended through
 * withSuffix, and parses the reply as a plain JsonEntity. setFollowId must be called before
 * execute, because getUrl reads the id when the request is built.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class UserFollowDeleteRequest extends BaseJsonServerRequest {
    /**
     * Null until setFollowId is called.
     */
    protected String followId;

    public UserFollowDeleteRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // The null params become an empty JsonRequestParams in the base, so the body is {}.
        super(null, successListener, errorListener);
    }

    @Override
    protected String getUrl(String api) {
        // The api argument is ignored, and both suffixes go into the path passed to the base.
        return super.getUrl("users" + withSuffix("unfollow") + withSuffix(followId));
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return JsonEntity.class;
    }

    public UserFollowDeleteRequest setFollowId(String followId) {
        this.followId = followId;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

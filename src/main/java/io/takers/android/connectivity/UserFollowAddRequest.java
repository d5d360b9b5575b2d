/*
 * Follows another user by sending POST to the follow path for the id given to setFollowId. It
 * sends a user access token and parses the reply as the generic JsonEntity.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class UserFollowAddRequest extends BaseJsonServerRequest {

    /**
     * Stays null until setFollowId is called.
     */
    protected String followId;

    public UserFollowAddRequest(ServerSuccessListener serverSuccessListener,
                                ServerErrorListener serverErrorListener) {
        // Passes null as the request params, so the base class receives no params object.
        super(null, serverSuccessListener, serverErrorListener);
    }

    public UserFollowAddRequest setFollowId(String followId) {
        this.followId = followId;
        return this;
    }

    /**
     * Sibling requests append segments after super.getUrl, but this one joins users,
     * withSuffix("follow") and withSuffix(followId) into one string first and passes that up as
     * the suffix.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("users" + withSuffix("follow") + withSuffix(followId));
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return JsonEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

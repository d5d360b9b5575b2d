/*
 * Builds a POST that invites a user to a team. It extends TeamRequest, puts the user id in the
 * URL, and returns null from getResultEntityClass instead of an entity class.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class InviteUserToTeamRequest extends TeamRequest {

    private String userId;

    public InviteUserToTeamRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public InviteUserToTeamRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    public InviteUserToTeamRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix and passes "teams" to TeamRequest's getUrl, then appends "invite" and
        // userId. Without an earlier setUserId call, withSuffix receives null.
        return super.getUrl("teams") + withSuffix("invite") + withSuffix(userId);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return null;
    }

}

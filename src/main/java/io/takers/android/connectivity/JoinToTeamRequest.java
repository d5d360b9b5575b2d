/*
 * Builds a POST on TeamRequest, with "teams" as the prefix and "join" as the suffix, and uses
 * JoinTeamEntity as the result class.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.JoinTeamEntity;

public class JoinToTeamRequest extends TeamRequest {

    private String userId;

    public JoinToTeamRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public JoinToTeamRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    public JoinToTeamRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return JoinTeamEntity.class;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Replaces the prefix argument with "teams". Unlike the invite request, no user id is
        // appended to the URL.
        return super.getUrl("teams") + withSuffix("join");
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}

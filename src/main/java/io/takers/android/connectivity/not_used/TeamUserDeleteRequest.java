/*
 * DELETE request that removes one user from a team. The user id set through setUserId is appended
 * to the team request URL, and the reply is parsed as a TeamEntity.
 */
package io.takers.android.connectivity.not_used;

import com.android.volley.Request;

import io.takers.android.connectivity.TeamRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;

public class TeamUserDeleteRequest extends TeamRequest {

    private String userId;

    public TeamUserDeleteRequest(ServerSuccessListener serverSuccessListener, ServerErrorListener errorListener) {
        super(serverSuccessListener, errorListener);
    }


    public TeamUserDeleteRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }


    @Override
    protected Class<?> getResultEntityClass() {
        return TeamEntity.class;
    }

    @Override
    protected String getUrl(String requestUrl) {

        // userId is read when the URL is built, so setUserId must be called first; the incoming
        // requestUrl is ignored.
        requestUrl = super.getUrl("") + withSuffix(userId);
        return requestUrl;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.DELETE;
    }
}

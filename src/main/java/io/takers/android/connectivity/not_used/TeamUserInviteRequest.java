/*
 * PUT request that invites a user to a team with a role. The role id travels in the RequestParams
 * body, while the user id goes into the URL after an invite suffix. The reply is parsed as a
 * TeamEntity.
 */
package io.takers.android.connectivity.not_used;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.TeamRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;

public class TeamUserInviteRequest extends TeamRequest {

    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        /**
         * Stays 0 when setRoleId is never called.
         */
        private int roleId;
    }

    private RequestParams requestParams;
    private String userId;

    public TeamUserInviteRequest(Context context,ServerSuccessListener serverSuccessListener, ServerErrorListener errorListener) {
        super(new RequestParams(), serverSuccessListener, errorListener);
        // The params are read back from the parent as RequestParams, so setRoleId writes into the
        // object the parent holds; the context argument is not used.
        this.requestParams = (RequestParams)this.jsonRequestParams;
    }

    public TeamUserInviteRequest setUserId(String  userId) {
        this.userId = userId;
        return this;
    }

    public TeamUserInviteRequest setRoleId(int roleId) {
        requestParams.roleId = roleId;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TeamEntity.class;
    }

    @Override
    protected String getUrl(String requestUrl) {

        // The parent's URL, then the invite suffix, then the user id suffix; userId must be set
        // before this runs, and the incoming requestUrl is ignored.
        requestUrl = super.getUrl("")
                + withSuffix("invite")
                + withSuffix(userId);

        return requestUrl;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
}

/*
 * Declines one invite by sending PUT to the invites URL followed by the join id and reject. Call
 * setJoinId before the URL is built. No response entity class is named.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class RejectInviteRequest extends InvitesRequest {

    /**
     * Package-private path segment; it stays null until setJoinId runs.
     */
    String joinId;

    public RejectInviteRequest(ServerSuccessListener serverSuccessListener,
                               ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public RejectInviteRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                               ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * The empty suffix goes to InvitesRequest.getUrl. withSuffix(joinId) and then
     * withSuffix("reject") are appended in that order.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("") + withSuffix(joinId) + withSuffix("reject");
    }

    public RejectInviteRequest setJoinId(String joinId) {
        this.joinId = joinId;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return null;
    }
}

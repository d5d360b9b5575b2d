/*
 * Builds a paged GET for invites on BaseTeamRequest that needs the user's access token. The URL is
 * BaseTeamRequest's URL for an empty prefix plus "invites", limit and offset travel as value
 * pairs, and the result class is InvitesArray.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.base.BaseTeamRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.InvitesArray;

public class InvitesRequest extends BaseTeamRequest implements PagingInterface {

    String userId;

    public InvitesRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public InvitesRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Passes an empty string instead of urlPrefix, so the start of the URL is whatever
        // BaseTeamRequest builds for an empty prefix.
        return super.getUrl("") + withSuffix("invites");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return InvitesArray.class;
    }

    public InvitesRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Narrows the return type to InvitesRequest so paging calls chain with the other setters.
     */
    @Override
    public InvitesRequest setLimit(int limit) {
        addValuePair("limit", limit);
        return this;
    }

    @Override
    public InvitesRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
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

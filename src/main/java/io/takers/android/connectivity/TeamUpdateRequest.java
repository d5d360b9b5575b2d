/*
 * Edits an existing team by sending the TeamNewRequest body with PUT to the teams path followed by
 * the team id. Inherited setters fill the body but return TeamNewRequest, so call setTeamId first
 * in a chain.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class TeamUpdateRequest extends TeamNewRequest {

    /**
     * Package-private; it stays null until setTeamId is called.
     */
    String teamId;

    public TeamUpdateRequest(Context context, ServerSuccessListener serverSuccessListener,
                          ServerErrorListener serverErrorListener) {
        super(context, serverSuccessListener, serverErrorListener);
    }

    public TeamUpdateRequest setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    /**
     * TeamNewRequest does not override getUrl, so this super call reaches the BaseTeamRequest
     * version.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("teams") + withSuffix(teamId);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
}

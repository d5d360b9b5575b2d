/*
 * Fetches one team's details and parses them as TeamEntity. The URL is the teams path followed by
 * the id given to setTeamId; the other settings come from BaseTeamRequest.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseTeamRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;

public class TeamRequest extends BaseTeamRequest {

    /**
     * Stays null until setTeamId is called.
     */
    protected String teamId;

    public TeamRequest(ServerSuccessListener serverSuccessListener,
                         ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public TeamRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                         ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    public TeamRequest setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TeamEntity.class;
    }

    /**
     * The incoming suffix is ignored: teams is passed up and withSuffix(teamId) is appended.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("teams") + withSuffix(teamId);
    }
}

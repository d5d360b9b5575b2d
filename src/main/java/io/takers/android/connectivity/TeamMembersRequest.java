/*
 * Fetches the member list of one team and parses it as TeamMembersEntity, with the other request
 * settings coming from BaseTeamRequest. The URL is the teams path followed by the team id and
 * members, so setTeamId must be called before sending.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseTeamRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamMembersEntity;

public class TeamMembersRequest extends BaseTeamRequest{

    /**
     * Stays null until setTeamId is called.
     */
    protected String teamId;

    public TeamMembersRequest(ServerSuccessListener serverSuccessListener,
                              ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public TeamMembersRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                              ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    public TeamMembersRequest setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TeamMembersEntity.class;
    }

    /**
     * The incoming suffix is ignored: teams is passed up, then the id and members are appended in
     * that order.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("teams") + withSuffix(teamId) + withSuffix("members");
    }
}

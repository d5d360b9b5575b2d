/*
 * Fetches the users leaderboard for a topic. It sets only the URL and the result class
 * LeaderboardUsersArray, and takes the request method and the paging methods from
 * BaseLeaderboardRequest.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseLeaderboardRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.LeaderboardUsersArray;

public class LeaderboardUsersRequest extends BaseLeaderboardRequest implements PagingInterface {

    public LeaderboardUsersRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix and appends "users" and then the inherited topic field to
        // "leaderboards". The value topic has when the URL is built is the one used.
        return super.getUrl("leaderboards") + withSuffix("users") + withSuffix(topic);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return LeaderboardUsersArray.class;
    }
}

/*
 * Fetches the countries leaderboard. On top of BaseLeaderboardRequest it fixes only the URL and
 * the result class CountriesArray, so the request method and the PagingInterface methods are
 * inherited.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseLeaderboardRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.CountriesArray;

public class LeaderboardCountriesRequest extends BaseLeaderboardRequest implements PagingInterface {

    public LeaderboardCountriesRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix and builds from "leaderboards" with "countries" appended.
        return super.getUrl("leaderboards") + withSuffix("countries");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return CountriesArray.class;
    }
}

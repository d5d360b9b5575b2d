/*
 * Builds leaderboard GET requests that need the user's access token and parse the reply into
 * LeaderboardUsersArray. Paging and filter setters store query parameters through addValuePair and
 * return this, so calls can be chained before execute.
 */
package io.takers.android.connectivity.base;

import com.android.volley.Request;

import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.LeaderboardUsersArray;

public abstract class BaseLeaderboardRequest extends BaseJsonServerRequest implements PagingInterface {

    protected String topic;

    public BaseLeaderboardRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected String getUrl(String suffix) {
        // The suffix argument is ignored, so every leaderboard request goes to the same relative
        // path "leaderboards" on the server URL.
        return super.getUrl("leaderboards");
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return LeaderboardUsersArray.class;
    }

    public BaseLeaderboardRequest setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    @Override
    public BaseLeaderboardRequest setLimit(int limit) {
        // The int is stored as its decimal string, e.g. 20 becomes "20". Calling a setter twice
        // replaces the earlier value.
        addValuePair("limit", limit);
        return this;
    }

    @Override
    public BaseLeaderboardRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
    }

    public BaseLeaderboardRequest setBefore(int before) {
        addValuePair("before", before);
        return this;
    }

    public BaseLeaderboardRequest setAfter(int after) {
        addValuePair("after", after);
        return this;
    }

    public BaseLeaderboardRequest setName(String name) {
        addValuePair("name", name);
        return this;
    }

    public BaseLeaderboardRequest setCountry(String country) {
        // A null country or month adds nothing, so that filter is left out of the request instead
        // of being sent empty.
        if (country != null)
            addValuePair("country", country);
        return this;
    }

    public BaseLeaderboardRequest setMonth(String month) {
        if (month != null)
            addValuePair("month", month);
        return this;
    }
}

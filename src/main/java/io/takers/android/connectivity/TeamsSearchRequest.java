/*
 * Searches teams by text, reusing the paging setters and TeamsArray result of TeamsRequest but
 * targeting the search sub-path under teams. The filter text is sent under the key q.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

public class TeamsSearchRequest extends TeamsRequest {

    public TeamsSearchRequest(ServerSuccessListener serverSuccessListener,
                              ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public TeamsSearchRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                              ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * The incoming suffix is ignored: teams is passed up and search is appended.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("teams") + withSuffix("search");
    }

    /**
     * The inherited setLimit and setOffset return TeamsRequest, so put setFilter before them in a
     * chain.
     */
    public TeamsSearchRequest setFilter(String filter) {
        addValuePair("q", filter);
        return this;
    }
}

/*
 * Lists teams a page at a time and parses them as TeamsArray, using the URL and method from
 * BaseTeamRequest. setLimit and setOffset implement PagingInterface by adding limit and offset
 * pairs, and each returns TeamsRequest so the calls chain.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseTeamRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamsArray;

public class TeamsRequest extends BaseTeamRequest implements PagingInterface {

    public TeamsRequest(ServerSuccessListener serverSuccessListener,
                        ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public TeamsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                        ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TeamsArray.class;
    }

    /**
     * Adds an int pair. For example, setLimit(20).setOffset(40) adds limit 20 and offset 40.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TeamsRequest setLimit(int limit) {
        addValuePair("limit", limit);
        return this;
    }

    /**
     * The return type narrows to TeamsRequest, so a chain can continue with this class's methods.
     */
    @SuppressWarnings("unchecked")
    @Override
    public TeamsRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
    }
}

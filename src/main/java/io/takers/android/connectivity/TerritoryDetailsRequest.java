/*
 * Fetches one territory and parses it as TerritoryEntity. The URL is the territories path followed
 * by the numeric id from setTerritoryId.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.base.BaseTerritoryRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;

public class TerritoryDetailsRequest extends BaseTerritoryRequest {

    /**
     * An int, so it is 0 when setTerritoryId is never called, and that 0 then goes into the URL.
     */
    protected int territoryId;

    public TerritoryDetailsRequest(ServerSuccessListener serverSuccessListener,
                                   ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public TerritoryDetailsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                                   ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * The incoming suffix is ignored. The numeric id is passed to withSuffix as an int after the
     * territories URL.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("territories") + withSuffix(territoryId);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TerritoryEntity.class;
    }

    public TerritoryDetailsRequest setTerritoryId(int territoryId) {
        this.territoryId = territoryId;
        return this;
    }
}

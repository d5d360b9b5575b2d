package io.takers.android.connectivity;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.CollectCoinsResponseEntity;

/**
 * Collects coins; everything except the URL and result type is inherited from
 * TerritoryDetailsRequest.
 */
public class CollectCoinsRequest extends TerritoryDetailsRequest {
    public CollectCoinsRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }
    public CollectCoinsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams,successListener, errorListener);
    }
    /**
     * Appends the "collect" segment to whatever URL TerritoryDetailsRequest builds.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("")+withSuffix("collect");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return CollectCoinsResponseEntity.class;
    }
}

package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.FbBaseDataRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbAcceptEntity;

/**
 * Accepts one Facebook gift request, addressed by its id in the URL.
 */
public class FbAcceptGiftRequest extends FbBaseDataRequest{
    private String fbRequestId;

    public FbAcceptGiftRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(successListener,errorListener);
    }
    /**
     * Returns FbBaseDataRequest, so further chaining loses the subclass type.
     */
    public FbBaseDataRequest setFbRequestId(String fbRequestId) {
        this.fbRequestId=fbRequestId;
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FbAcceptEntity.class;
    }
    /**
     * Segments in order: the request id, then "accept".
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("")+withSuffix(fbRequestId)+withSuffix("accept");
    }

    /**
     * Method code 2, the same code used by ClaimRewardsRequest.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
}

package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.FbBaseDataRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbAcceptEntity;

/**
 * Deletes one Facebook gift request, addressed only by its id in the URL.
 */
public class FbDeleteGiftRequest extends FbBaseDataRequest {
    private String fbRequestId;

    public FbDeleteGiftRequest(ServerSuccessListener successListener, ServerErrorListener errorListener){
        super(successListener,errorListener);
    }
    /**
     * Returns FbBaseDataRequest, so further chaining loses the subclass type.
     */
    public FbBaseDataRequest setFbRequestId(String fbRequestId) {
        this.fbRequestId=fbRequestId;
        return this;
    }

    /**
     * Reuses the result type of FbAcceptGiftRequest.
     */
    @Override
    protected Class<?> getResultEntityClass() {
        return FbAcceptEntity.class;
    }
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("")+withSuffix(fbRequestId);
    }

    /**
     * Method code 3, used by no other request here.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.DELETE;
    }
}

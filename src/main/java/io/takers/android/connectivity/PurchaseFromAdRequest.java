/*
 * Sends an ad-based purchase claim to the ad sub-path under purchases/google, with a user access
 * token. As in PurchaseConsumeRequest, the constructor sets up a nested RequestParams that carries
 * algorithm, date and signature. Chainable setters fill it, and the reply is parsed as
 * PurchaseFromAdEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseFromAdEntity;

public class PurchaseFromAdRequest extends BaseJsonServerRequest {

    /**
     * Set after super() returns, so it refers to the RequestParams instance handed to the base
     * constructor.
     */
    private RequestParams requestParams = (RequestParams)jsonRequestParams;

    public PurchaseFromAdRequest(Context context, ServerSuccessListener serverSuccessListener,
                                  ServerErrorListener serverErrorListener) {
        super(new RequestParams(), serverSuccessListener, serverErrorListener);
    }

    /**
     * Builds only the two path segments, purchases/google then ad, through withSuffix and never
     * calls super.getUrl. Its result therefore need not match what getUrl(String) returns.
     */
    public String getUrl() {
        return withSuffix("purchases/google") + withSuffix("ad");
    }

    /**
     * The incoming suffix is ignored: purchases/google is passed up and ad is appended.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("purchases/google") + withSuffix("ad");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return PurchaseFromAdEntity.class;
    }

    /**
     * Fields left unset by their setters stay null.
     */
    private static class RequestParams extends JsonRequestParams {
        public String algorithm;
        public String date;
        public String signature;
    }

    public PurchaseFromAdRequest setAlgorithm(String algorithm) {
        requestParams.algorithm = algorithm;
        return this;
    }

    public PurchaseFromAdRequest setSignature(String signature) {
        requestParams.signature = signature;
        return this;
    }

    public PurchaseFromAdRequest setDate (String date) {
        requestParams.date = date;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

/*
 * Reports a completed store purchase to the purchases/google endpoint, with a user access token.
 * The constructor hands a fresh nested RequestParams to the base class. The chainable setters fill
 * that object's fields, which form the request body, and the reply is parsed as
 * PurchaseResponseEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseResponseEntity;

public class PurchaseConsumeRequest extends BaseJsonServerRequest {

    /**
     * Java runs this initializer after the super constructor returns, so it points at the
     * RequestParams instance passed up from the constructor. The cast succeeds because that
     * constructor always passes this nested type.
     */
    private RequestParams requestParams = (RequestParams)jsonRequestParams;

    public PurchaseConsumeRequest(Context context, ServerSuccessListener serverSuccessListener,
                                  ServerErrorListener serverErrorListener) {
        super(new RequestParams(), serverSuccessListener, serverErrorListener);
    }

    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("purchases/google");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return PurchaseResponseEntity.class;
    }

    /**
     * Every body field is a String, including amount, purchase time and purchase state. Any field
     * whose setter is never called stays null.
     */
    private static class RequestParams extends JsonRequestParams {
        public String packageName;
        public String productId;
        public String orderId;
        public String purchaseTime;
        public String purchaseState;
        public String purchaseToken;
        public String amount;
        public String currencyCode;
    }

    /**
     * Each setter writes into the shared params object and returns this, so calls can be chained
     * in any order before the request is sent.
     */
    public PurchaseConsumeRequest setPackageName (String packageName) {
        requestParams.packageName = packageName;
        return this;
    }

    public PurchaseConsumeRequest setProductId (String productId) {
        requestParams.productId = productId;
        return this;
    }

    public PurchaseConsumeRequest setOrderId (String orderId) {
        requestParams.orderId = orderId;
        return this;
    }

    public PurchaseConsumeRequest setPurchaseTime (String purchaseTime) {
        requestParams.purchaseTime = purchaseTime;
        return this;
    }

    public PurchaseConsumeRequest setPurchaseState (String purchaseState) {
        requestParams.purchaseState = purchaseState;
        return this;
    }

    public PurchaseConsumeRequest setPurchaseToken (String purchaseToken) {
        requestParams.purchaseToken = purchaseToken;
        return this;
    }

    public PurchaseConsumeRequest setAmount (String amount) {
        requestParams.amount = amount;
        return this;
    }

    public PurchaseConsumeRequest setCurrencyCode (String currencyCode) {
        requestParams.currencyCode = currencyCode;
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

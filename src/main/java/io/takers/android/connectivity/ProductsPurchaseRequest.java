/*
 * Sends a purchase request for one product. It reuses the products endpoint and the user-token
 * setting of ProductsRequest, then appends the product id to that path. Call setProductId before
 * the URL is built; the reply is parsed as PurchaseResponseEntity.
 */
package io.takers.android.connectivity;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseResponseEntity;

public class ProductsPurchaseRequest extends ProductsRequest {

    /**
     * Path segment appended after the products URL; it stays null until setProductId is called.
     */
    protected String productId;

    public ProductsPurchaseRequest setProductId(String productId) {
        this.productId = productId;
        return  this;
    }

    public ProductsPurchaseRequest(ServerSuccessListener serverSuccessListener,
                                   ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public ProductsPurchaseRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                                   ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * The empty string sent up is ignored, because ProductsRequest.getUrl always asks its base for
     * products. The result is the products URL followed by withSuffix(productId).
     */
    @Override
    protected String getUrl(String urlSuffix) {
       return super.getUrl("") + withSuffix(productId);
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return PurchaseResponseEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }
}

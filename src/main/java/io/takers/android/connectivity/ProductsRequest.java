/*
 * Lists products by GET with a user access token and parses the reply as ProductsArray. getUrl
 * ignores its argument and always builds the products path. ProductsPurchaseRequest relies on this
 * when it passes an empty string and appends a product id.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ProductsArray;

public class ProductsRequest extends BaseJsonServerRequest {

    public ProductsRequest(ServerSuccessListener serverSuccessListener,
                           ServerErrorListener serverErrorListener) {
        super(serverSuccessListener, serverErrorListener);
    }

    public ProductsRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener serverSuccessListener,
                           ServerErrorListener serverErrorListener) {
        super(jsonRequestParams, serverSuccessListener, serverErrorListener);
    }

    /**
     * Whatever suffix a caller or subclass passes, the base class always receives products.
     */
    @Override
    protected String getUrl(String urlSuffix) {
        return super.getUrl("products");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return ProductsArray.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    /**
     * ProductsPurchaseRequest inherits this override, so purchase calls also carry the user token.
     */
    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

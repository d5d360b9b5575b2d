/*
 * Builds a PUT that uses an item and needs the user's access token. The item is identified in the
 * URL by its id, and optional source and drop locations are carried in a nested RequestParams
 * object. Both constructors end in the Context one, which creates that object and keeps a typed
 * reference to jsonRequestParams so the location setters write into it. The result class is
 * ItemUseResponseEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestObjects.LocationObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemUseResponseEntity;

public class ItemUseRequest extends BaseJsonServerRequest {

    private RequestParams requestParams;

    private String itemId;

    public ItemUseRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // The null matches the Context parameter of the three-argument constructor, so this
        // overload also gets a RequestParams object.
        this(null, successListener, errorListener);
    }

    /**
     * Builds the params object that setDropLocation and setSrcLocation write into.
     */
    public ItemUseRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(), successListener, errorListener);
        requestParams = (RequestParams) jsonRequestParams;
    }

    public ItemUseRequest setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public ItemUseRequest setDropLocation(LocationObject dropLocation) {
        requestParams.dropLocation = dropLocation;
        return this;
    }

    public ItemUseRequest setSrcLocation(LocationObject srcLocation) {
        requestParams.srcLocation = srcLocation;
        return this;
    }


    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix, passes "items" to the base and appends itemId. Without an earlier
        // setItemId call, withSuffix receives null.
        return super.getUrl("items") + withSuffix(itemId);
    }


    @Override
    protected Class<?> getResultEntityClass() {
        return ItemUseResponseEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

    /**
     * Either location stays null until its setter runs. The private fields are set from the outer
     * class, which Java allows for nested classes.
     */
    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private LocationObject dropLocation;
        private LocationObject srcLocation;
    }
}

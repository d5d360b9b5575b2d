/*
 * Builds a paged GET for items, optionally filtered by category, with limit, offset and
 * categoryCode sent as value pairs. The URL comes from the base class for the fixed prefix "items"
 * with nothing appended, and the result class is ItemsArray. Unlike the other item requests, it
 * overrides requiresClientOrUserAccessToken rather than requiresUserAccessToken.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;

public class ItemsGetRequest extends BaseJsonServerRequest implements PagingInterface {


    public ItemsGetRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public ItemsGetRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }


    @Override
    protected String getUrl(String urlPrefix) {
        // Replaces urlPrefix with "items" and appends no suffix.
        return super.getUrl("items");
    }


    @Override
    protected Class<?> getResultEntityClass() {
        return ItemsArray.class;
    }

    @Override
    public ItemsGetRequest setLimit(int limit) {
        addValuePair("limit", limit);
        return this;
    }

    @Override
    public ItemsGetRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
    }

    /**
     * A categoryCode pair is added only when this is called, so without it the request carries no
     * category filter.
     */
    public ItemsGetRequest setCategoryCode(String categoryCode) {
        addValuePair("categoryCode", categoryCode);
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresClientOrUserAccessToken() {
        return true;
    }
}

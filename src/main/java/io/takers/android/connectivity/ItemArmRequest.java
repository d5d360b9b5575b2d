/*
 * Reuses ItemUseRequest's item URL to build a GET with an "arm" suffix. Source and destination
 * coordinates are sent as value pairs, and the result class is ItemArmResponseEntity.
 */
package io.takers.android.connectivity;

import android.location.Location;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemArmResponseEntity;

public class ItemArmRequest extends ItemUseRequest {


    public ItemArmRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // ItemUseRequest's two-argument constructor still creates its RequestParams object, though
        // this class's setters add value pairs instead.
        super(successListener, errorListener);
    }

    /**
     * The current location goes under "src" keys and the drop location under "dest" keys. Each
     * pair is read from the Location at call time.
     */
    public ItemArmRequest setCurrentLocation(Location currentLocation) {
        addValuePair("srcLongitude", currentLocation.getLongitude());
        addValuePair("srcLatitude", currentLocation.getLatitude());
        return this;
    }

    public ItemArmRequest setDropLocation(Location dropLocation) {
        addValuePair("destLongitude", dropLocation.getLongitude());
        addValuePair("destLatitude", dropLocation.getLatitude());
        return this;
    }


    @Override
    protected String getUrl(String urlPrefix) {
        // ItemUseRequest.getUrl ignores the "" passed here and builds from "items" and itemId, so
        // setItemId must be called first. "arm" is appended after that.
        return super.getUrl("") + withSuffix("arm");
    }


    @Override
    protected Class<?> getResultEntityClass() {
        return ItemArmResponseEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}

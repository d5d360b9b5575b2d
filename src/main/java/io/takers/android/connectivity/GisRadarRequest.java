/*
 * Builds a paged radar-scan GET around a device location, adding every input as a value pair:
 * longitude and latitude from an Android Location, a scan mode string, a minimum area, and limit
 * and offset for paging. The URL is the BaseGisRequest URL for the given prefix with "radar"
 * appended, and the result class is TerritoriesArray.
 */
package io.takers.android.connectivity;

import android.location.Location;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseGisRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.interfaces.PagingInterface;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoriesArray;

public class GisRadarRequest extends BaseGisRequest implements PagingInterface {

    /**
     * These are string values for setScanMode, which itself accepts and sends any string it is
     * given.
     */
    public static final String MODE_ENEMY = "enemy";
    public static final String MODE_SQUAD = "squad";

    public GisRadarRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    public GisRadarRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    /**
     * Reads the coordinates once, at call time, so later changes to the Location are not picked
     * up. A null location throws NullPointerException.
     */
    public GisRadarRequest setLocation(Location location) {
        addValuePair("longitude", location.getLongitude());
        addValuePair("latitude", location.getLatitude());
        return this;
    }

    public GisRadarRequest setScanMode(String scanMode) {
        addValuePair("scanMode", scanMode);
        return this;
    }

    public GisRadarRequest setMinArea(int minArea) {
        addValuePair("minArea", minArea);
        return this;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        return super.getUrl(urlPrefix) + withSuffix("radar");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TerritoriesArray.class;
    }

    /**
     * Both paging setters narrow their return type to GisRadarRequest, so they chain with the
     * other setters.
     */
    @Override
    public GisRadarRequest setLimit(int limit) {
        addValuePair("limit", limit);
        return this;
    }

    @Override
    public GisRadarRequest setOffset(int offset) {
        addValuePair("offset", offset);
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}

/*
 * Builds a GIS location request whose body sits in a nested RequestParams object rather than in
 * value pairs. Each constructor ends with requestParams pointing at the object the base class
 * holds as jsonRequestParams, so setLocation, setBounds and setZoom write straight into it. The
 * URL is the BaseGisRequest URL for the given prefix with "location" appended, and the result
 * class is LocationResponseEntity.
 */
package io.takers.android.connectivity;

import android.content.Context;

import io.takers.android.connectivity.base.BaseGisRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestObjects.BoundsObject;
import io.takers.android.parseJsonEntities.requestObjects.LocationObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.LocationResponseEntity;

public class GisLocationRequest extends BaseGisRequest {

    private RequestParams requestParams;

    public GisLocationRequest(Context context, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // The params object is built here and cast back below, so the three setters write into it.
        super(new RequestParams(), successListener, errorListener);
        requestParams = (RequestParams) jsonRequestParams;
    }

    public GisLocationRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // Delegates to the three-argument constructor with a fresh RequestParams, so the cast
        // there succeeds.
        this(new RequestParams(), successListener, errorListener);
    }

    public GisLocationRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
        // The cast accepts only a RequestParams instance. Any other JsonRequestParams subclass
        // throws ClassCastException, and null leaves requestParams null, so every setter then
        // throws NullPointerException.
        requestParams = (RequestParams) jsonRequestParams;
    }

    public GisLocationRequest setLocation(LocationObject locationObject) {
        requestParams.location = locationObject;
        return this;
    }

    public GisLocationRequest setBounds(BoundsObject boundsObject) {
        requestParams.bounds = boundsObject;
        return this;
    }

    /**
     * Until this runs, zoom keeps the float default of 0.
     */
    public GisLocationRequest setZoom(float zoom) {
        requestParams.zoom = zoom;
        return this;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        return super.getUrl(urlPrefix) + withSuffix("location");
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return LocationResponseEntity.class;
    }

    /**
     * The outer class's setters can write these private fields because Java lets an enclosing
     * class reach a nested class's private members.
     */
    public static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        private BoundsObject bounds;
        private LocationObject location;
        private float zoom;
    }
}

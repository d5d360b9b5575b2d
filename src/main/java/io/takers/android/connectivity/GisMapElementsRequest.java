/*
 * Builds a GET for map elements inside a bounding box. The box and zoom travel as value pairs
 * rather than in a params object, "map" is appended to the BaseGisRequest URL, and the result
 * class is MapElementsEntity.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseGisRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestObjects.BoundsObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.MapElementsEntity;

public class GisMapElementsRequest extends BaseGisRequest {

    public GisMapElementsRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected String getUrl(String urlPrefix) {
        return super.getUrl(urlPrefix) + withSuffix("map");
    }

    /**
     * Maps the southwest corner to the minimums and the northeast corner to the maximums. For
     * southwest (10, 20) and northeast (30, 40) it adds xmin 10, ymin 20, xmax 30 and ymax 40. A
     * null boundsObject or corner throws NullPointerException.
     */
    public GisMapElementsRequest setBounds(BoundsObject boundsObject) {
        addValuePair("xmin", boundsObject.southwest.x);
        addValuePair("ymin", boundsObject.southwest.y);
        addValuePair("xmax", boundsObject.northeast.x);
        addValuePair("ymax", boundsObject.northeast.y);
        return this;
    }

    public GisMapElementsRequest setZoom(float zoom) {
        addValuePair("zoom", zoom);
        return this;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return MapElementsEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }
}

/*
 * Builds a GET that needs the user's access token and looks up a territory at a point, with the
 * point's coordinates placed in the URL instead of in parameters. It extends BaseJsonServerRequest
 * directly rather than BaseGisRequest, and its result class is TerritoryEntity.
 */
package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;

public class GisPointRequest extends BaseJsonServerRequest {
    PointObject pointObject;

    public GisPointRequest() {
        super();
    }

    public GisPointRequest(ServerSuccessListener serverSuccessListener, ServerErrorListener serverErrorListener) {
        // Passes null in place of a params object, since the point is kept in pointObject instead.
        super(null, serverSuccessListener, serverErrorListener);
    }

    public GisPointRequest(BaseJsonServerRequest.JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(jsonRequestParams, successListener, errorListener);
    }

    public GisPointRequest setPoint(PointObject pointObject) {
        this.pointObject = pointObject;
        return this;
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Ignores urlPrefix and uses "territories", then appends "point", x and y. setPoint must
        // run first, because a null pointObject throws NullPointerException here. For x 12.5 and y
        // 3.0, String.valueOf gives the suffixes "12.5" and "3.0".
        return super.getUrl("territories") + withSuffix("point") + withSuffix(String.valueOf(pointObject.x)) + withSuffix(String.valueOf(pointObject.y));
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return TerritoryEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

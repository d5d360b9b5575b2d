/*
 * Base for GIS requests: authenticated JSON POSTs to the gis path, with subclasses supplying the
 * result type and parameters.
 */
package io.takers.android.connectivity.base;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

abstract public class BaseGisRequest extends BaseJsonServerRequest {


    public BaseGisRequest() {
        // This path leaves both listeners null unless setListeners is called afterwards.
        super();
    }

    public BaseGisRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // Null params become an empty JsonRequestParams in the base.
        super(null, successListener, errorListener);
    }


    public BaseGisRequest(JsonRequestParams requestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(requestParams, successListener, errorListener);
    }



    @Override
    protected String getUrl(String api) {
        // A fixed path, with the api argument ignored.
        return super.getUrl("gis");
    }


    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}

/*
 * Base for device requests: JSON requests to the devices/ path that need the user access token,
 * with the method and result type left to subclasses.
 */
package io.takers.android.connectivity.base;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

abstract public class BaseDevicesRequest extends BaseJsonServerRequest {
    public BaseDevicesRequest(JsonRequestParams requestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(requestParams, successListener, errorListener);
    }

    @Override
    protected String getUrl(String api) {
        // The trailing slash is part of the path, and the api argument is ignored.
        return super.getUrl("devices/");
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}

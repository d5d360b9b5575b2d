package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseDevicesRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.DeviceRegisterEntity;

/**
 * Unregisters a push token; the body carries only the device type and the token.
 */
public class DeviceUnregisterRequest extends BaseDevicesRequest {
    public DeviceUnregisterRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(), successListener, errorListener);
    }

    /**
     * Initialized after super() returns, so the cast sees the RequestParams instance passed in.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;


    /**
     * "unregister" is appended directly, not through withSuffix.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("") + "unregister";
    }

    /**
     * Reuses the register result type.
     */
    @Override
    protected Class<?> getResultEntityClass() {
        return DeviceRegisterEntity.class;
    }

    public DeviceUnregisterRequest setToken(String token) {
        requestParams.token = token;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }


    private static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        public final String deviceType = "android";
        public String token;
    }
}

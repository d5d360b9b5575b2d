package io.takers.android.connectivity;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseDevicesRequest;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.DeviceRegisterEntity;

import java.util.TimeZone;

/**
 * Registers this device's push token, sending fixed app identity fields along with it.
 */
public class DeviceRegisterRequest extends BaseDevicesRequest {
    public DeviceRegisterRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(new RequestParams(), successListener, errorListener);
    }

    /**
     * Initialized after super() returns, so the cast sees the RequestParams instance created in
     * the constructor.
     */
    private RequestParams requestParams = (RequestParams) jsonRequestParams;


    /**
     * "register" is appended directly, not through withSuffix.
     */
    @Override
    protected String getUrl(String suffix) {
        return super.getUrl("") + "register";
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return DeviceRegisterEntity.class;
    }

    public DeviceRegisterRequest setToken(String token) {
        requestParams.token = token;
        return this;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }


    /**
     * The identity fields are fixed. The timezone is read once, when the params object is created.
     */
    private static class RequestParams extends BaseJsonServerRequest.JsonRequestParams {
        public final String deviceType = "android";
        public final String appIdentifier = "io.takers";
        public final String appName = "Takers";
        public String appVersion = "1.2.57.457";
        public String timezone = TimeZone.getDefault().getID();
        public String token;
    }
}

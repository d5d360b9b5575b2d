/*
 * Shared base for OAuth2 token requests: form-encoded POSTs to oauth2/token plus a suffix,
 * authorised with the client access token. Subclasses supply the form pairs and the result type.
 */
package io.takers.android.connectivity.base;

import com.android.volley.Request;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;

abstract public class BaseAuthenticationRequest extends BaseUrlencodedServerRequest {
    public BaseAuthenticationRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(successListener, errorListener);
        addHeaderPair("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected String getUrl(String api) {
        // Unlike the fixed-path requests, this one appends the api argument it receives as the
        // path suffix.
        return super.getUrl("oauth2/token" + withSuffix(api));
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected boolean requiresClientAccessToken() {
        return true;
    }
}

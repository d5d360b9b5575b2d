/*
 * Sends a GET to a complete URL supplied by the caller, adds an "x-li-format" header set to
 * "json", and uses GoogleUserEntity as the result class.
 */
package io.takers.android.connectivity;

import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.GoogleUserEntity;

public class GoogleUserDetailsRequest extends BaseJsonServerRequest {

    private String url;

    public GoogleUserDetailsRequest(Context context, String url, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // Passes null in place of a params object, so the header is the only thing this
        // constructor adds.
        super(null, successListener, errorListener);
        this.url = url;
        addHeaderPair("x-li-format", "json");
    }

    @Override
    protected String getUrl(String urlPrefix) {
        // Returns the stored URL unchanged and ignores urlPrefix, so the caller has to pass a full
        // address.
        return url;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return GoogleUserEntity.class;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.GET;
    }

}

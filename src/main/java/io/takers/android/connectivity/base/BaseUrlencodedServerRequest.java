/*
 * Sends requests whose parameters travel as form fields in a Volley StringRequest. execute checks
 * connectivity, gives the call an id, and logs the URL, headers and parameters. It then queues the
 * request and routes Volley's callbacks into the shared success and error handling of
 * BaseServerRequest.
 */
package io.takers.android.connectivity.base;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.takers.android.R;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import util.logging.Logger;

import java.util.Map;

public abstract class BaseUrlencodedServerRequest<T> extends BaseServerRequest {
    private static String TAG = "UrlencodedServerRequest";

    public BaseUrlencodedServerRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        // The listeners are set directly because BaseServerRequest's only constructor takes no
        // arguments.
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public Request execute(final Context context, final Object tag, boolean enableCache) {
        // When offline, the user sees a message, any progress indicator is dismissed and null is
        // returned, so callers must handle a null Request.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showMessageText(context, AppUtils.getString(R.string.no_internet_title), true, true);
            AppUtils.dismissProgress();
            return null;
        }
        final int id = atomicInteger.getAndIncrement();
        final String requestName = this.getClass().getSimpleName();
        // Called with an empty suffix, so each subclass's getUrl decides the whole path.
        final String url = getUrl("");
        Logger.info(TAG, "Request (" + id + ") Type: " + requestName);
        Logger.info(TAG, "Request (" + id + ") url: " + url);
        for (Map.Entry<String, String> entry : getRequestHeaderPairs().entrySet()) {
            // the access token is kept out of the log
            String value = "Authorization".equals(entry.getKey()) ? "***" : entry.getValue();
            Logger.info(TAG, "Request (" + id + ") headerPairs: " + entry.getKey() + " = " + value);
        }
        for (Map.Entry<String, String> entry : nameValuePairs.entrySet()) {
            Logger.info(TAG, "Request (" + id + ") namePairs: " + entry.getKey() + " = " + entry.getValue());
        }


        Request stringRequest = new StringRequest(getRequestMethod(), url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The URL is passed as the request name for crash logging, and no
                        // post-deserialisation pass is requested.
                        handleSuccessResponse(successListener, response, id, context, false, url);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are labelled with the class's simple name rather than the URL.
                handleErrorResponse(requestName, errorListener, volleyError, id, context, url);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return getRequestHeaderPairs();
            }

            @Override
            protected Map<String, String> getParams() {
                return nameValuePairs;
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread before the body is parsed, syncing server time
                // from each successful raw response.
                App.syncServerTime(response);
                return super.parseNetworkResponse(response);
            }
        };


        if (!enableCache)
            stringRequest.setShouldCache(false);
        // The timeout is 60 s in debug builds and 5 s otherwise, with zero retries and a backoff
        // of 1.0. A timeout therefore goes straight to handleErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(App.isDebugBuild() ? 60 * 1000 : 5 * 1000,
                0,
                1.0F));
        // Without a tag, the context becomes the queue tag.
        App.enqueueRequest(stringRequest, tag != null ? tag : context);
        return stringRequest;

    }
}

/*
 * Base for JSON requests sent through Volley. execute serializes the params object with Gson as
 * the body and appends nameValuePairs to the subclass URL as query parameters. It logs the request
 * with the Authorization value masked, then wraps it in a StringRequest whose callbacks go to
 * handleSuccessResponse and handleErrorResponse. Each parsed response first goes to
 * App.syncServerTime. The params object is never null, because every constructor path replaces
 * null with an empty JsonRequestParams.
 */
package io.takers.android.connectivity.base;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import util.logging.Logger;

import io.takers.android.R;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;

import java.io.Serializable;
import java.util.Map;

abstract public class BaseJsonServerRequest extends BaseServerRequest implements Serializable {
    private static final String TAG = "JsonServerRequest";
    /**
     * Never null after construction; Gson serializes the fields a subclass adds as the body.
     */
    protected JsonRequestParams jsonRequestParams;

    /**
     * Has no fields of its own, so a bare instance serializes to {}.
     */
    public static class JsonRequestParams implements Serializable {
    }

    /**
     * Leaves both listeners null until setListeners is called.
     */
    public BaseJsonServerRequest() {
        this(null);
    }

    public BaseJsonServerRequest(JsonRequestParams jsonRequestParams) {
        this.jsonRequestParams = jsonRequestParams == null ? new JsonRequestParams() : jsonRequestParams;
        // Stored as a header pair, which getHeaders below returns.
        addHeaderPair("Content-Type", "Application/json");
    }

    public BaseJsonServerRequest(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        this(null, successListener, errorListener);
    }

    public BaseJsonServerRequest(JsonRequestParams jsonRequestParams, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        this.jsonRequestParams = jsonRequestParams == null ? new JsonRequestParams() : jsonRequestParams;
        this.successListener = successListener;
        this.errorListener = errorListener;
        addHeaderPair("Content-Type", "Application/json");
    }

    /**
     * Replaces the success and error listeners.
     *
     * @param successListener
     * @param errorListener
     * @return this request
     */
    public BaseJsonServerRequest setListeners(ServerSuccessListener successListener, ServerErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Swaps in a no-op listener so that failures are dropped; success handling is unchanged.
     */
    public BaseJsonServerRequest ignoreErrors() {
        errorListener = (error) -> {
        };
        return this;
    }

    /**
     * Executes with the context as cancel tag and caching enabled.
     *
     * @param context
     * @return the queued request, or null
     */
    public Request execute(Context context) {
        return execute(context, context, true);
    }

    @Override
    public Request execute(final Context context, Object cancelTag, boolean shouldCache) {
        // When offline, it shows the no-internet message, dismisses progress and returns null
        // without queueing.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showMessageText(context, AppUtils.getString(R.string.no_internet_title), true, true);
            AppUtils.dismissProgress();
            return null;
        }

        // Stays null if building throws, and that null is still passed to App.enqueueRequest and
        // returned.
        StringRequest request = null;
        try {

            // Serialize the params to JSON for the request body
            String requestParams = new Gson().toJson(jsonRequestParams);


            // Uri.Builder percent-encodes the values, so the pairs page=2 and q=a b turn .../users
            // into .../users?page=2&q=a%20b.
            final Uri.Builder builder = Uri.parse(getUrl("")).buildUpon();
            for (final Map.Entry<String, String> kvp : nameValuePairs.entrySet())
                builder.appendQueryParameter(kvp.getKey(), kvp.getValue());
            final String url = builder.build().toString();

            // A new id for each execute; it tags every log line and is passed to both handlers.
            id = atomicInteger.getAndIncrement();
            final String requestName = getClass().getSimpleName();
            Logger.log(TAG, "Request (" + id + ") Type:   " + requestName);
            Logger.log(TAG, "Request (" + id + ") Method: " + getRequestMethodString());
            Logger.log(TAG, "Request (" + id + ") url:    " + url);
            Logger.log(TAG, "Request (" + id + ") Json:   " + requestParams);
            // Authorization values, matched case-insensitively, are logged as *** while other
            // headers are logged in full.
            for (Map.Entry<String, String> kvp : getRequestHeaderPairs().entrySet())
                Logger.log(TAG, "Request (" + id + ") headerPairs: " + kvp.getKey() + " = "
                        + ("Authorization".equalsIgnoreCase(kvp.getKey()) ? "***" : kvp.getValue()));

            for (Map.Entry<String, String> kvp : nameValuePairs.entrySet())
                Logger.log(TAG, "Request (" + id + ") namePairs: " + kvp.getKey() + " = " + kvp.getValue());

            request = new StringRequest(getRequestMethod(), url, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    // Volley delivers this callback on the main thread.
                    handleSuccessResponse(successListener, json, id, context, true, url);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // requestName is captured beforehand so the handler can name the failing
                    // request.
                    handleErrorResponse(requestName, errorListener, error, id, context, url);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Read by Volley when the request is sent, not when it is built.
                    return getRequestHeaderPairs();
                }

                @Override
                public byte[] getBody() {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    return requestParams.getBytes();
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's network thread, before the body is parsed into a String.
                    App.syncServerTime(response);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Volley caches by default, so only the false case needs a call.
            if (!shouldCache)
                request.setShouldCache(false);
            // The timeout is 60 seconds in debug builds and 5 seconds otherwise, with zero retries
            // and a backoff multiplier of 1.
            request.setRetryPolicy(new DefaultRetryPolicy(App.isDebugBuild() ? 60000 : 5000, 0, 1f));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Add the request to the RequestQueue.
        App.enqueueRequest(request, cancelTag != null ? cancelTag : context);
        // Null when building failed.
        return request;
    }

}

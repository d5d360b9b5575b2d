/*
 * Builds, authorizes and post-processes the app's HTTP calls to its game server. Subclasses supply
 * the method, result type, URL and needed token, and implement execute. Headers and parameters
 * build up in instance maps until execute reads them. Successful bodies are parsed into a
 * JsonEntity on a background thread and handed back on the UI thread of the Activity passed as
 * context. Failed calls go to a token refresh that re-runs this same request, a shortage popup,
 * the error listener, or a generic message.
 */
package io.takers.android.connectivity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import io.takers.android.R;
import io.takers.android.connectivity.ClientAuthenticationRequest;
import io.takers.android.connectivity.GsonBuilderAdapters.AnnotationExclusionStrategy;
import io.takers.android.connectivity.GsonBuilderAdapters.GsonBooleanTypeAdapter;
import io.takers.android.connectivity.GsonBuilderAdapters.GsonDateTypeAdapter;
import io.takers.android.connectivity.RefreshUserAccessTokenRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.AuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClientAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.PopupNotEnoughActivity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.auth.SessionManager;
import util.logging.Logger;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class BaseServerRequest implements Serializable {
    private static final String TAG = "ServerRequest";

    /**
     * Headers for the request, filled by getRequestHeaderPairs each time it runs, so repeated
     * calls overwrite the same keys instead of adding duplicates.
     */
    private HashMap<String, String> requestHeaderPairs = new HashMap<>();

    /**
     * Parameters for the request, always held as strings by the addValuePair overloads; setting a
     * name again replaces its value. It is package-private, so subclasses in this package read it
     * directly when building the Volley request.
     */
    HashMap<String, String> nameValuePairs = new HashMap<>();


    ServerSuccessListener successListener;
    protected ServerErrorListener errorListener;

    /**
     * A static counter shared by every request. Each execute takes the next value as that call's
     * id, which shows up in log lines and is passed back to the success listener, so concurrent
     * replies can be told apart.
     */
    static final AtomicInteger atomicInteger = new AtomicInteger();
    public int id;

    /**
     * Set by handleSuccessResponse to the context of the latest reply.
     */
    Context context;

    BaseServerRequest() {
    }

    protected abstract Class<?> getResultEntityClass();

    /**
     * Builds a new Gson with an annotation exclusion strategy and custom Date and Boolean
     * adapters. It parses json into clazz, or into plain JsonEntity when clazz is null.
     * postDeserialise lets the entity make its own pass over the raw text. request only labels the
     * crash logs.
     */
    public static JsonEntity getJsonEntity(String json, Class clazz, boolean postDeserialise, String request) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy())
                .registerTypeAdapter(Date.class, new GsonDateTypeAdapter())
                .registerTypeAdapter(Boolean.class, new GsonBooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new GsonBooleanTypeAdapter())
                .create();
        JsonEntity jsonEntity = null;
        try {
            jsonEntity = (JsonEntity) gson.fromJson(json, clazz != null ? clazz : JsonEntity.class);
            if (jsonEntity != null && postDeserialise)
                jsonEntity.postDeserialise(json);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Crashlytics.log(request);
            Crashlytics.log(json);
            Crashlytics.logException(e);
            try {
                jsonEntity = ((JsonEntity) clazz.newInstance()).setDefaultValues();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonEntity;
    }

    protected boolean requiresClientAccessToken() {
        return false;
    }

    protected boolean requiresUserAccessToken() {
        return false;
    }


    /**
     * When true, this flag is checked before the other two in getHeader and handleErrorResponse.
     * It picks the user token while a user is logged in and the client token otherwise.
     */
    protected boolean requiresClientOrUserAccessToken() {
        return false;
    }

    /**
     * Runs on every header read. It always adds the package version header. It adds a Bearer
     * Authorization header only when getHeader returns a non-empty token.
     */
    Map<String, String> getRequestHeaderPairs() {
        addHeaderPair("X-Package-Version", "io.takers.app.android/1.2.57.457");
        String accessToken = getHeader();
        if (!AppUtils.isEmpty(accessToken))
            addHeaderPair("Authorization", "Bearer " + accessToken);
        return requestHeaderPairs;
    }

    /**
     * The flags are checked in a fixed order: client-or-user, then client, then user, and the
     * first true one decides. With none true it returns null, so no Authorization header is added.
     */
    protected String getHeader() {
        String accessToken = null;
        if (requiresClientOrUserAccessToken())
            accessToken = AppPreferences.isUserLoggedIn() ? AppPreferences.getUserAccessToken() : AppPreferences.getAccessToken();
        else if (requiresClientAccessToken())
            accessToken = AppPreferences.getAccessToken();
        else if (requiresUserAccessToken())
            accessToken = AppPreferences.getUserAccessToken();
        return accessToken;
    }

    protected BaseServerRequest addHeaderPair(String name, String value) {
        requestHeaderPairs.put(name, value);
        return this;
    }

    public BaseServerRequest addValuePair(String name, String value) {
        nameValuePairs.put(name, value);
        return this;
    }

    public BaseServerRequest addValuePair(String name, int value) {
        nameValuePairs.put(name, String.valueOf(value));
        return this;
    }

    public BaseServerRequest addValuePair(String name, boolean value) {
        nameValuePairs.put(name, String.valueOf(value));
        return this;
    }

    public BaseServerRequest addValuePair(String name, double value) {
        nameValuePairs.put(name, String.valueOf(value));
        return this;
    }

    /**
     * Sends the enum constant's SerializedName value rather than its Java name, so the wire value
     * matches Gson's; a constant without one sends its Java name, as Gson does. If the field can't
     * be found, nothing is added.
     */
    public BaseServerRequest addValuePair(String name, Enum value) {
        try {
            SerializedName serializedName = value.getClass().getField(value.name()).getAnnotation(SerializedName.class);
            nameValuePairs.put(name, serializedName != null ? serializedName.value() : value.name());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return this;
    }

    protected abstract int getRequestMethod();

    /**
     * The array is indexed by Volley's Request.Method constants, GET 0 up to PATCH 7, so PUT (2)
     * gives "PUT".
     */
    String getRequestMethodString() {
        String[] requestMethods = new String[]{"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        return requestMethods[getRequestMethod()];
    }

    /**
     * A suffix starting with "http" is treated as a full URL and returned unchanged. Any other
     * suffix is appended as is to the configured server URL.
     */
    protected String getUrl(String suffix) {
        return suffix.startsWith("http") ? suffix : App.getInstance().getServerUrl() + suffix;
    }

    public abstract Request execute(Context context, Object tag, boolean enableCache);

    /**
     * Parsing runs off the main thread, and results are posted back through the Activity. context
     * must be an Activity, and a BaseActivity when the entity carries a popMessage. When context
     * is null the listener is never called.
     */
    void handleSuccessResponse(final ServerSuccessListener successListener, final String response,
                               final int requestId, final Context context, boolean postDeserialise, final String requestName) {
        this.context = context;
        AppUtils.hideErrorMessage(context);
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            checkServerCrash(response, requestName);
            // The raw reply goes through AppUtils.wrapAsJsonObject with the key "array" before
            // parsing.
            String actualResponse = AppUtils.wrapAsJsonObject(response, "array");
            final JsonEntity jsonEntity = getJsonEntity(actualResponse, getResultEntityClass(), postDeserialise, requestName);
            // When parsing succeeds, the listener gets the entity's toString as its string, not
            // the raw body.
            String displayResponse = jsonEntity != null ? jsonEntity.toString() : actualResponse;
            if (context != null) {
                ((Activity) context).runOnUiThread(() -> {
                    if (successListener != null)
                        successListener.onSuccessResponse(displayResponse, jsonEntity, requestId);
                    if (App.isDebugBuild()) AppUtils.showServerResponseButton((Activity) context, false);
                    if (jsonEntity != null && jsonEntity.popMessage != null)
                        AppUtils.showPopup((BaseActivity) context, jsonEntity.popMessage);
                });
            }
        }).start();
    }


    /**
     * Only replies containing a "traceId" key are examined. Its value must be a JSON object;
     * otherwise the parse throws and the exception is only printed. When it parses, an Answers
     * custom event records the trace, the request name and the whole body.
     */
    private void checkServerCrash(String response, String requestName) {
        if (response.contains("\"traceId\":")) {
            try {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("traceId");
                Answers.getInstance().logCustom(new CustomEvent("Server Exception")
                        .putCustomAttribute("traceId", jsonObject.toString())
                        .putCustomAttribute("Request", requestName)
                        .putCustomAttribute("Response", response));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Logs json in 4000-character slices. For example, a 9000-character body prints as 0–4000,
     * 4000–8000 and 8000–9000.
     */
    private void printoutJson(int id, String json) {
        Logger.info(TAG, "Reply (" + id + ")  Json = ");
        for (int i = 0; i < json.length(); i += 4000)
            Logger.info(TAG, json.substring(i, Math.min(json.length(), i + 4000)));
    }

    /**
     * The main path needs a server reply in networkResponse. Without one, the user only sees a
     * connection message: a security error when the cause names SSLHandshakeException, no internet
     * when offline, and otherwise no connection with the server.
     */
    void handleErrorResponse(String requestName, ServerErrorListener errorListener, VolleyError volleyError, int requestId, Context context, String url) {
        AppUtils.dismissProgress();
        Logger.debug("handleErrorResponse");
        if (App.isDebugBuild()) AppUtils.showServerResponseButton((Activity) context, true);
        if (volleyError != null && volleyError.networkResponse != null) {
            // For HTTP 500 the body is logged with the URL and checked for a server trace id.
            if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                try {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    if (networkResponse.data != null) {
                        String html = new String(networkResponse.data);
                        Logger.debug("Request:" + url + "\nResponse:" + html);
                        checkServerCrash(html, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppUtils.hideErrorMessage(context);
            ServerRequestError serverRequestError = new ServerRequestError(requestName, volleyError);
            //check if the token has expired, then refresh the token and repeat the request
            boolean clientTokenExpired = requiresClientAccessToken();
            boolean userTokenExpired = requiresUserAccessToken();
            if (requiresClientOrUserAccessToken()) {
                if (AppPreferences.isUserLoggedIn()) userTokenExpired = true;
                else clientTokenExpired = true;
            }
            // A true result means invalid_token was handled by a refresh with a re-run or by a
            // re-login prompt. In that case none of the normal error handling below runs.
            if (!checkIfTokenExpired(context, serverRequestError, clientTokenExpired, userTokenExpired)) {
                if (serverRequestError.getServerRequestErrorJson() != null) {
                    if (context != null) {
                        // Each shortage reason opens the matching popup and returns early, so
                        // neither the error listener nor the error log below is reached.
                        switch (serverRequestError.getServerRequestErrorJson().getReason()) {
                            case "notEnoughCoins":
                                PopupNotEnoughActivity.start(context, "coin");
                                return;
                            case "notEnoughGems":
                                PopupNotEnoughActivity.start(context, "gem");
                                return;
                            case "notEnoughEnergy":
                                PopupNotEnoughActivity.start(context, "energy");
                                return;
                            default:
                        }
                    }
                }
                // Without a listener, a generic error is shown. It is skipped when the text is the
                // maintenance-mode message, and in release builds when the description contains a
                // server trace id.
                if (errorListener != null)
                    errorListener.onErrorResponse(serverRequestError);
                else {
                    String errorDescription = serverRequestError.getErrorDescription();
                    if (!(errorDescription.contains("\"traceId\":") && !App.isDebugBuild())
                            && !errorDescription.equals(AppUtils.getString(R.string.error_maintenance_mode)))
                        AppUtils.showServerError(context, serverRequestError);
                }
            }
            if (volleyError != null) {
                Logger.info(TAG, "Error (" + requestId + "): " + volleyError.getMessage());
                Logger.info(TAG, "Data (" + requestId + "): " + (volleyError.networkResponse == null ? "null" : new String(volleyError.networkResponse.data)));
            }
        } else if (volleyError != null && volleyError.getCause() != null && volleyError.getCause().toString().contains("SSLHandshakeException"))
            AppUtils.showMessageText(context, AppUtils.getString(R.string.connection_security_error), true, true);
        else if (!AppUtils.isNetworkConnected())
            AppUtils.showMessageText(context, AppUtils.getString(R.string.no_internet_title), true, true);
        else
            AppUtils.showMessageText(context, AppUtils.getString(R.string.no_connection_with_server_title), true, true);

    }

    /**
     * Returns true exactly when the server's reason is "invalid_token", whether a refresh started
     * or the re-login dialog appeared. Returns false when there is no parsed error body. The user
     * token is preferred when both flags are set.
     */
    private boolean checkIfTokenExpired(final Context context, ServerRequestError serverRequestError, final boolean refreshClientAccessToken, final boolean refreshUserAccessToken) {
        if (serverRequestError == null || serverRequestError.getServerRequestErrorJson() == null) return false;
        boolean expiredToken = serverRequestError.getServerRequestErrorJson().getReason().equals("invalid_token");
        if (expiredToken) {
            if (refreshUserAccessToken) {
                Logger.info(TAG, "Refreshing User Token");
                ServerSuccessListener<AuthenticationEntity> success = new ServerSuccessListener<AuthenticationEntity>() {
                    @Override
                    public void onSuccessResponse(String response, AuthenticationEntity serverEntity, int requestId) {
                        AppPreferences.setUserAccessToken(serverEntity.getAccessToken());
                        // Expiry is stored in epoch seconds: current milliseconds divided by 1000,
                        // plus expiresIn. For example, 1,000,000 ms and 3600 give 4600.
                        AppPreferences.setUserAccessTokenExpiresIn(System.currentTimeMillis() / 1000 + serverEntity.getExpiresIn());
                        // The original request is re-sent with caching on and no tag, so it reads
                        // the new token when its headers are built.
                        BaseServerRequest.this.execute(context, null, true);
                    }
                };
                // The refresh call has no error listener. If it fails, its own handleErrorResponse
                // takes over and this request is not retried.
                RefreshUserAccessTokenRequest refreshUserAccessTokenRequest = new RefreshUserAccessTokenRequest(success, null);
                refreshUserAccessTokenRequest.execute(context, null, false);
            } else if (refreshClientAccessToken) {
                Logger.info(TAG, "Refreshing Client Token");
                ServerSuccessListener<ClientAuthenticationEntity> success = new ServerSuccessListener<ClientAuthenticationEntity>() {
                    @Override
                    public void onSuccessResponse(String response, ClientAuthenticationEntity serverEntity, int requestId) {
                        AppPreferences.setAccessToken(serverEntity.getAccessToken());
                        AppPreferences.setAccessTokenExpiresIn(System.currentTimeMillis() / 1000 + serverEntity.getExpiresIn());
                        BaseServerRequest.this.execute(context, null, true);
                    }
                };
                ClientAuthenticationRequest clientAuthenticationRequest = new ClientAuthenticationRequest(success, null);
                clientAuthenticationRequest.execute(context, null, false);
            } else {
                // With no token to refresh, the user is asked to log in again, and confirming
                // signs them out. context must be non-null here because its resources are read.
                AppUtils.dismissProgress();
                AppUtils.showDialog(context, context.getResources().getString(R.string.app_name),
                        context.getResources().getString(R.string.relogin),
                        context.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SessionManager.signOut(App.getInstance().getCurrentActivity(), true);
                                App.getInstance().clearInterstitialPending();
                            }
                        });
            }
        }
        return expiredToken;
    }

    protected String withSuffix(int suffix) {
        // Prefixes a slash, so 7 becomes "/7".
        return withSuffix("" + suffix);
    }

    protected String withSuffix(String suffix) {
        return "/" + suffix;
    }

    protected String withSuffixIfExists(String suffix) {
        // An empty suffix yields an empty string, so an optional path segment disappears.
        return suffix.equals("") ? "" : withSuffix(suffix);
    }

    protected String withSuffixIfExists(String suffix, String backupSuffix) {
        // Returns backupSuffix itself when it is non-empty, and falls back to "/" + suffix only
        // when backupSuffix is empty. For example, ("5", "") gives "/5", while ("5", "/all") gives
        // "/all".
        return backupSuffix.equals("") ? withSuffix(suffix) : backupSuffix;
    }

}

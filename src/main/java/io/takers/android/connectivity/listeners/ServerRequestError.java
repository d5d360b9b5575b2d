/*
 * Turns a failed Volley response into a message for the user and keeps the parsed server error so
 * callers can test it. The constructor does all the work. A 503 maps to the maintenance text.
 * Otherwise the JSON body is parsed, any popMessage is shown, and the description is looked up in
 * string resources by a key built from the error's type, reason and location. If no key matches,
 * it falls back to the server's own message, then debug details or a generic text. The getters and
 * the reasonIs, typeIs and locationIs checks read the fields the constructor sets.
 */
package io.takers.android.connectivity.listeners;

import android.app.Activity;

import util.logging.Logger;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.takers.android.R;
import io.takers.android.connectivity.GsonBuilderAdapters.GsonBooleanTypeAdapter;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.ServerRequestErrorJson;
import io.takers.android.parseJsonEntities.requestReplyEntities.PopMessageEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.net.HttpURLConnection;

public class ServerRequestError {

    private static final String TAG = "ServerRequestError";

    private VolleyError volleyError;
    private String errorDescription;
    private ServerRequestErrorJson serverRequestErrorJson;

    public ServerRequestError(String serverRequestClassName, VolleyError volleyError) {

        this.volleyError = volleyError;

        // A 503 skips parsing entirely, so serverRequestErrorJson stays null and reasonIs, typeIs
        // and locationIs all return false.
        if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            errorDescription = AppUtils.getString(R.string.error_maintenance_mode);
        } else {

            Logger.log(TAG, new String(volleyError.networkResponse.data));

            // Both boxed and primitive boolean fields are parsed through GsonBooleanTypeAdapter.
            Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new GsonBooleanTypeAdapter())
                    .registerTypeAdapter(boolean.class, new GsonBooleanTypeAdapter()).create();

            try {

                // Any failure from here on lands in the catch below. That includes a non-JSON
                // body, or a missing error object, which leaves serverRequestErrorJson null so the
                // key building below throws.
                JsonObject jObj = gson.fromJson(new String(volleyError.networkResponse.data), JsonObject.class);

                PopMessageEntity popMessageEntity = gson.fromJson(jObj.get("popMessage"), PopMessageEntity.class);
                serverRequestErrorJson = gson.fromJson(jObj.get("error"), ServerRequestErrorJson.class);

                // show Popup Message
                if (popMessageEntity != null) {
                    // The popup is shown only when the activity App reports is a BaseActivity;
                    // otherwise the popMessage is dropped.
                    Activity currentActivity = App.getInstance().getCurrentActivity();
                    if (currentActivity instanceof BaseActivity) {
                        AppUtils.showPopup((BaseActivity) currentActivity, popMessageEntity);
                    }
                }

                // Form KEY structure: server_error__TYPE__REASON__LOCATION
                String errId = ("server_error__" + serverRequestErrorJson.getType() + "__" + serverRequestErrorJson.getReason()).toLowerCase();

                String errTextId = null;

                // With location Login, errTextId becomes server_error__auth__expired__login;
                // without a location it stays null and only the common key is tried.
                if (!AppUtils.isEmpty(serverRequestErrorJson.getLocation())) {
                    errTextId = errId + "__" + serverRequestErrorJson.getLocation();
                    errTextId = errTextId.toLowerCase();

                    Logger.log(TAG, "Error ID: " + errTextId);

                } else {
                    Logger.log(TAG, "Error ID: " + errId);
                }

                // Set some specific messages
                if (errTextId != null) {
                    int stringResourceId = AppUtils.getStringResourceId(errTextId);
                    if (stringResourceId != 0) {
                        errorDescription = AppUtils.getString(stringResourceId);
                        Logger.log(TAG, "Display Server Error Message: " + errorDescription);
                        // A location-specific resource wins and returns early, skipping every
                        // fallback below and the final log.
                        return;
                    }
                }

                // Set common message
                if (AppUtils.isEmpty(errorDescription)) {
                    int stringResourceId = AppUtils.getStringResourceId(errId.toLowerCase());
                    if (stringResourceId != 0) {
                        errorDescription = AppUtils.getString(stringResourceId);
                    } else {

                        // Set generic exception
                        errId = "server_error__exception__" + serverRequestErrorJson.getReason();
                        stringResourceId = AppUtils.getStringResourceId(errId.toLowerCase());
                        if (stringResourceId != 0) {
                            errorDescription = AppUtils.getString(stringResourceId);
                        }
                    }

                }

                // Take description from the server
                if (AppUtils.isEmpty(errorDescription)) {
                    // The server's text is used only when no resource matched; the raw body is
                    // shown only in debug builds.
                    errorDescription = serverRequestErrorJson.getMessage();

                    if (AppUtils.isEmpty(errorDescription)) {

                        if (App.isDebugBuild()) {
                            errorDescription = new String(volleyError.networkResponse.data);
                        }
                    }
                }

                if (errTextId != null) {
                    if (App.isDebugBuild()) {
                        // In debug builds a located error gets its location appended as sent by
                        // the server, e.g. " in 'Login'".
                        errorDescription += " in '" + serverRequestErrorJson.getLocation() + "'";
                    }
                }

                if (AppUtils.isEmpty(errorDescription)) {
                    if (App.isDebugBuild()) {
                        // Last resort: debug builds show the request class, type and reason, and
                        // release builds show the generic unknown-error text.
                        errorDescription = "Error in " + serverRequestClassName;
                        errorDescription += "\nType: " + serverRequestErrorJson.getType();
                        errorDescription += "\nReason: " + serverRequestErrorJson.getReason();
                    } else {
                        errorDescription = AppUtils.getString(R.string.unknown_error);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or lookup failure replaces the description with the empty-response
                // text; serverRequestErrorJson keeps whatever was assigned before the throw.
                errorDescription = AppUtils.getString(R.string.server_error__empty);
            }

        }

        Logger.log(TAG, "Display Server Error Message: " + errorDescription);
    }

    public String getErrorString() {
        // Returns the raw response body, or an empty string when no network response was received.
        return volleyError.networkResponse == null ? "" : new String(volleyError.networkResponse.data);
    }

    public ServerRequestErrorJson getServerRequestErrorJson() {
        return serverRequestErrorJson;
    }

    public boolean reasonIs(String reason) {
        // False when no error object was parsed; the comparison ignores case.
        return serverRequestErrorJson != null && serverRequestErrorJson.getReason().equalsIgnoreCase(reason);
    }

    public boolean typeIs(String type) {
        return serverRequestErrorJson != null && serverRequestErrorJson.getType().equalsIgnoreCase(type);
    }

    public boolean locationIs(String location) {
        // equalsIgnoreCase is called on the argument, so a missing server location yields false
        // instead of throwing.
        return serverRequestErrorJson != null && location.equalsIgnoreCase(serverRequestErrorJson.getLocation());
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public boolean isNoInternetError() {
        // Compares display text, so this is true only when the description equals the
        // server_error__failed string.
        return errorDescription.equals(AppUtils.getString(R.string.server_error__failed));
    }
}

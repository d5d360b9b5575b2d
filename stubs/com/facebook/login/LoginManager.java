package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login signs in the stand-in account whose id is
 * the system property facebook.user.id (default "100001") with the permissions asked for; its
 * token is "fb-token-" + id. As after the real login screen, the result comes back on the main
 * looper as an activity result through the CallbackManager last given to registerCallback, which
 * makes the token current and calls the callback.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        String userId = System.getProperty("facebook.user.id", "100001");
        final Intent data = new Intent();
        data.putExtra("user_id", userId);
        data.putExtra("access_token", "fb-token-" + userId);
        data.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager == null || !callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data)) {
                onLoginResult(Activity.RESULT_OK, data, null);
            }
        });
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                data.getStringArrayListExtra("permissions"));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}

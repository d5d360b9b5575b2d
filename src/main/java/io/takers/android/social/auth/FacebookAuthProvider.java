/*
 * Signs a user in through the Facebook SDK login flow, then loads their profile with a Graph "me"
 * request. login creates the callback manager and starts the SDK login. The host activity must
 * forward its results to onActivityResult so that the registered FacebookCallback fires. A
 * successful login stores the access token that fetchUser later sends, so fetchUser depends on
 * login having succeeded first.
 */
package io.takers.android.social.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import io.takers.android.R;
import io.takers.android.adapters.ImageLoader;
import io.takers.android.ui.activities.LoginActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookAuthProvider extends SocialAuthProvider {

    /**
     * Created fresh on each login; onActivityResult dereferences it, so login must run before any
     * result is forwarded.
     */
    private transient CallbackManager callbackManager;
    /**
     * Set only in onSuccess; fetchUser passes it to the Graph request.
     */
    private transient AccessToken accessToken;

    public FacebookAuthProvider(LoginActivity activity) {
        super(activity);
    }

    /**
     * Only clears the SDK login state; the return value is always false.
     */
    public static boolean logOut(Activity activity) {

        LoginManager.getInstance().logOut();
        return false;
    }

    @Override
    public void login(Activity activity, SocialAuthCallback callback) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        // Registers the result callbacks with retry false, which allows one automatic relogin on
        // an authorization error.
        logInInternal(activity, callback, false);
    }

    /**
     * The return value is always null; the user reaches the caller only through the callback,
     * after the asynchronous Graph request completes.
     */
    @Override
    public SocialUser fetchUser(final Activity activity, final ImageView imageView, final SocialUserCallback callback) {
        System.out.println("Success");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    System.out.println("ERROR");
                    callback.onUserFetched(null);
                } else {
                    System.out.println("Success");
                    // Gson fills userId from the JSON "id" field through its SerializedName
                    // annotation; name and email map by field name.
                    SocialUser user = new Gson().fromJson(String.valueOf(object), SocialUser.class);

                    // The picture load and the callback are posted to the UI thread, where the
                    // ImageView may be updated.
                    activity.runOnUiThread(() -> loadPictureAndNotify(activity, user, imageView, callback));

                }
            }

            private static void loadPictureAndNotify(Activity activity, SocialUser user, ImageView imageView, SocialUserCallback callback) {
                // Builds the picture URL from the configured Graph base, the user id and
                // "/picture?type=large"; for example, id 42 gives base + "42/picture?type=large".
                ImageLoader.loadImage(activity, activity.getString(R.string.facebook_graph_url) + user.userId + "/picture?type=large",
                        imageView, null, 1.0);
                callback.onUserFetched(user);
            }
        });
        Bundle parameters = new Bundle();
        // Limits the response to these three fields, which are the ones SocialUser reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    private void logInInternal(final Activity activity, final SocialAuthCallback callback, final boolean retry) {
        loginCallback = callback;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                loginCallback.onResult(true, accessToken.getToken());

            }

            @Override
            public void onCancel() {
                loginCallback.onResult(false, null);
            }

            @Override
            public void onError(FacebookException exception) {
                // On the first attempt only, an authorization error with a cached token logs out
                // and registers a fresh callback with retry true, so a second failure does not
                // relogin again. The failure is still reported to the caller below.
                if (!retry && exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        logInInternal(activity, callback, true);
                    }
                }
                loginCallback.onResult(false, null);
            }
        });
    }

    @Override
    public String getNetworkName() {
        return "facebook";
    }

    @Override
    public boolean isNativeAccount(Activity activity) {
        return false;
    }
}

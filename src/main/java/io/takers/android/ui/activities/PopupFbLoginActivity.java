/*
 * Runs Facebook sign-in from a popup. Tapping the login button asks for email and public profile
 * read permissions, and a successful login is sent to the app's server through FbConnectRequest.
 * The Facebook user id is saved and the popup closes with RESULT_OK only when the server reply
 * arrives. Cancelling, or a login error, closes it with RESULT_CANCELED. onActivityResult hands
 * the login screen's result to the callback manager created in onCreate, and that manager invokes
 * the callbacks.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.takers.android.R;
import io.takers.android.connectivity.FbConnectRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbConnectedEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.Arrays;

public class PopupFbLoginActivity extends BaseActivity
{
    CallbackManager fbCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.popup_fb_login);

        fbCallbackManager = CallbackManager.Factory.create();

        findViewById(R.id.loginUsingFacebook).setOnClickListener(view -> onLoginClick(view));
    }

    private void onLoginClick(final View view)
    {
        // Login starts before the callback is registered; the outcome comes back later through
        // onActivityResult. Each tap registers a fresh callback on the same manager.
        LoginManager.getInstance().logInWithReadPermissions(self, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Kept globally; its token and user id are what the server request below sends.
                App.facebookAccessToken = loginResult.getAccessToken();

                new FbConnectRequest(new ServerSuccessListener<FbConnectedEntity>()
                {
                    @Override public void onSuccessResponse(String response, FbConnectedEntity entity, int requestId)
                    {
                        // save user details
                        AppPreferences.getUser().fbUserId = entity.fbUserId;
                        // Persists the user record that now holds the linked Facebook id.
                        AppPreferences.saveUser();

                        // Success is reported only after the server has accepted the token.
                        self.setResult(RESULT_OK);
                        self.finish();
                    }
                }, null)
                    .setFbToken(App.facebookAccessToken.getToken())
                    .setFbUserId(App.facebookAccessToken.getUserId())
                    .execute(self);
            }

            @Override
            public void onCancel()
            {
                // User cancelled the login process when asked for permissions
                AppUtils.showDebugToast("Fb cancel", Toast.LENGTH_LONG);
                self.setResult(RESULT_CANCELED);
                self.finish();
            }

            @Override
            public void onError(FacebookException exception)
            {
                // any other error
                AppUtils.showToastRes(R.string.cannot_connect_fb);
                self.setResult(RESULT_CANCELED);
                self.finish();
            }
        });
    } // onLoginClick


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers login results only through this forwarding, so without it none
        // of the callbacks above would run.
        if (fbCallbackManager != null)
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

} //PopupFbLoginActivity

/*
 * Signs a user in with a Google account: it picks an account, fetches an OAuth token on a
 * background task, then loads the user's profile from the userinfo endpoint. login and
 * onActivityResult both lead to requestToken. requestToken shows the account picker until
 * accountName is known, and otherwise starts GoogleTokenTask. Errors the user can resolve are
 * shown as a dialog or activity started with request code 1001, and an OK result re-enters
 * requestToken. fetchUser appends the token field set by the task to the userinfo URL, so it
 * relies on a completed login.
 */
package io.takers.android.social.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import io.takers.android.R;
import io.takers.android.adapters.ImageLoader;
import io.takers.android.connectivity.GoogleUserDetailsRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.GoogleUserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.io.IOException;

public class GoogleAuthProvider extends SocialAuthProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private SocialAuthCallback callback;
    private GoogleApiClient apiClient;
    String accountName;
    /**
     * Space-separated scopes after the "oauth2:" prefix, the form GoogleAuthUtil.getToken takes to
     * return an OAuth2 access token.
     */
    String scopes = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
    boolean contactsScope;
    private SocialUser currentUser;
    String token;

    public GoogleAuthProvider(Activity activity, boolean contactsScope)
    {
        super(activity);
        this.contactsScope=contactsScope;
        // When contactsScope is true, the contacts feed scope is appended after a space, so one
        // token covers profile, email and contacts.
        if(contactsScope)
        {
            scopes+=" https://www.google.com/m8/feeds";
        }
    }

    @Override
    public void login(Activity activity, SocialAuthCallback callback) {
        this.callback = callback;
        requestToken();
    }

    /**
     * Returns currentUser as it stands at call time, which is either a previously fetched user or
     * null; the fresh user is delivered later through the callback.
     */
    @Override
    public SocialUser fetchUser(Activity activity, ImageView imageView, SocialUserCallback callback) {
        new GoogleUserInfoTask(callback,imageView).execute(new String[]{activity.getString(R.string.google_userinfo_url) + token});
        return currentUser;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1000 is the account picker started by pickAccount. A chosen account is stored and the
        // token request repeats, while cancelling only hides the progress dialog.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                requestToken();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.dismissProgress();
            }
        } else if ((requestCode == 1002||requestCode == 1001) && resultCode == Activity.RESULT_OK) {
            requestToken();
        }
        else
        {
            // Any other code, or a non-OK result for 1001 or 1002, only hides progress; the login
            // callback is not called on this path.
            AppUtils.dismissProgress();
        }
        // Always returns false.
        return false;
    }

    private void requestToken() {
        // accountName stays set after the first pick, so later logins on this instance skip the
        // picker.
        if (accountName == null) {
            pickAccount();
        } else {
            new GoogleTokenTask(activity,accountName,scopes).execute();
        }
    }

    private void pickAccount() {
        // Restricts the picker to accounts of type "com.google".
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        activity.startActivityForResult(intent, 1000);
    }

    private class GoogleUserInfoTask extends AsyncTask<String, Void, Void>
    {

        SocialUserCallback callback;
        ImageView imageView;

        public GoogleUserInfoTask(SocialUserCallback callback, ImageView imageView)
        {
            this.callback=callback;
            this.imageView=imageView;
        }
        protected Void doInBackground(String... url) {
            // Only the first URL is used; with no argument nothing is fetched and the callback is
            // never called.
            if (url.length > 0) {
                String finalUrl = url[0];
                // The work is handed straight to the UI thread, where the details request is
                // created and executed.
                activity.runOnUiThread(() -> fetchUserDetails(finalUrl));
            }
            return null;
        }

        private void fetchUserDetails(String finalUrl)
        {
            new GoogleUserDetailsRequest(activity, finalUrl, new ServerSuccessListener() {
                @Override
                public void onSuccessResponse(String response, JsonEntity jsonInterface, int requestId) {
                    handleUserDetails(response,(GoogleUserEntity)jsonInterface, requestId);
                }

                public void handleUserDetails(String responseText, GoogleUserEntity response, int requestId)
                {
                    String image = response.getImageUrl();
                    // The photo is left null. The picture is loaded straight into the ImageView
                    // instead, and the callback gets the user without waiting for that load.
                    currentUser=new SocialUser(response.getDisplayName(),response.getEmail(),response.getId(),null);
                        activity.runOnUiThread(() -> loadImage(image));

                    callback.onUserFetched(currentUser);
                }

                private void loadImage(String image)
                {
                    // A missing image URL skips loading. Otherwise, for example,
                    // "...photo.jpg?sz=50" loses its last two characters "50" and becomes
                    // "...photo.jpg?sz=250".
                    if(image!=null) {
                        // swap the last two characters of the URL (the picture size) for 250
                        ImageLoader.loadImage(activity, image.substring(0, image.length() - 2) + "250", imageView, null, 1.0);
                    }
                }

            },null).execute(activity, null, true);
        }
    }

    /**
     * Called from the token task's background thread, so the UI work is posted with runOnUiThread.
     */
    public void onTaskError(Exception e)
    {
        activity.runOnUiThread(()->showRecoverableError(e));
    }

    public class GoogleTokenTask extends AsyncTask<Void,Void,Void> {

        Activity activity;
        String scope;
        String accountName;

        GoogleTokenTask(Activity activity_, String accountName_,String scope_)
        {
            activity=activity_;
            scope=scope_;
            accountName=accountName_;
        }

        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread because GoogleAuthUtil.getToken blocks on the network.
                // The token field is written here and read later by fetchUser.
                token= fetchToken();
                // A null token means fetchToken already handled the error, so no result is
                // reported here; the recoverable case resumes through onActivityResult with code
                // 1001.
                if (token != null) {
                    // The login callback is invoked on this background thread.
                    callback.onResult(true, token);
                }
            } catch (IOException e) {
                // The fetchToken() method handles Google-specific exceptions,
                // so this indicates something went wrong at a higher level.
                callback.onResult(false, null);
            }
            return null;
        }

        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(activity, accountName, scope);
            } catch (UserRecoverableAuthException userRecoverableException) {
                // show the user some UI in the activity to recover
                onTaskError(userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                // A fatal auth error is only printed, so fetchToken returns null and the login
                // callback receives no result.
                fatalException.printStackTrace();
            }
            return null;
        }

    }

    private void showRecoverableError(Exception e)
    {
        // GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException,
        // so it must be tested first to get the Play Services dialog rather than the generic
        // recovery intent.
        if(e instanceof GooglePlayServicesAvailabilityException)
        {
            GooglePlayServicesAvailabilityException playException = (GooglePlayServicesAvailabilityException) e;
            Dialog alert = GooglePlayServicesUtil.getErrorDialog(playException.getConnectionStatusCode(),activity,1001);
            alert.show();
        }
        else if(e instanceof UserRecoverableAuthException)
        {
            UserRecoverableAuthException userRecoverableException = (UserRecoverableAuthException)e;
            Intent intent = userRecoverableException.getIntent();
            activity.startActivityForResult(intent, 1001);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a resolution, an error dialog with request code 11 is shown and login is
        // reported as failed. Otherwise the resolution activity starts with request code 2, and if
        // it cannot be sent the client reconnects.
        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, 11).show();
            callback.onResult(false, null);
            return;
        }
        try {
            connectionResult.startResolutionForResult(activity, 2);
        } catch (IntentSender.SendIntentException e) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Both failure branches below still report status true, with a null token.
            callback.onResult(true,GoogleAuthUtil.getToken(activity, accountName, scopes));
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(true, null);
        } catch (GoogleAuthException e) {
            e.printStackTrace();
            callback.onResult(true, null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    /**
     * Does nothing and always returns false.
     */
    public static boolean signOut(Activity activity) {
        return false;
    }

    @Override
    public String getNetworkName() {
        return "google";
    }

    @Override
    public boolean isNativeAccount(Activity activity) {
        // Always true for Google accounts.
        return true;
    }
}

/*
 * Defines the shared sign-in sequence for social networks and the hooks each network implements.
 * authenticate shows a progress dialog, calls login, and on a successful token asks fetchUser for
 * the profile. The fetched user and token are then sent to the app server. The server's reply
 * either starts a session through SessionManager or, when a username or email is missing, opens an
 * activity to collect it. Progress is dismissed on login failure and on other server errors, but
 * not on server success or on the extra-details path.
 */
package io.takers.android.social.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import io.takers.android.R;
import io.takers.android.auth.SessionManager;
import io.takers.android.connectivity.SocialAuthenticationRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.ServerRequestErrorJson;
import io.takers.android.parseJsonEntities.requestReplyEntities.SocialAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.SocialExtraDetailsActivity;

import java.io.Serializable;
import java.util.List;

public abstract class SocialAuthProvider implements Serializable
{

    /**
     * Transient fields are skipped when the provider is serialized, so a deserialized provider has
     * no activity or callback until they are set again.
     */
    protected transient SocialAuthCallback loginCallback;

    protected transient Activity activity;

    /**
     * Receives fetchUser's return value in authenticate; that value can be null, since the user
     * normally arrives through SocialUserCallback.
     */
    private SocialUser user;

    public interface SocialAuthCallback
    {
        /**
         * status reports success; accessToken is the network's token, or null on failure.
         */
        void onResult(boolean status, String accessToken);
    }

    public interface SocialUserCallback
    {
        void onUserFetched(SocialUser user);
    }

    public SocialAuthProvider(Activity activity)
    {
        this.activity=activity;
        isNativeAccount(activity);
    }

    public static class SocialUser implements Serializable
    {
        public SocialUser(String name, String email, String userId, Bitmap photo)
        {
            this.name = name;
            this.email = email;
            this.userId = userId;
            this.photo=photo;
        }
        public String name;
        public String email;
        /**
         * Lets Gson fill userId from a JSON "id" field.
         */
        @SerializedName("id")
        public String userId;
        /**
         * transient keeps the bitmap out of both Java serialization and Gson, so it is dropped
         * when the user is put into an Intent extra.
         */
        public transient Bitmap photo;

        /**
         * Filled only on the extra-details path, so SocialExtraDetailsActivity receives the
         * network name and token along with the profile.
         */
        public String networkName;
        public String networkAccessToken;
    }

    private static void showSignInProgress(Activity activity)
    {
        AppUtils.showProgressRes(activity, R.string.pleaseWaitSigningIn);
    }

    /**
     * Always returns false. The outcome arrives asynchronously, through the session sign-in, the
     * extra-details activity or the error dialog.
     */
    public final boolean authenticate(final Activity activity, final ImageView imageView, final boolean includeAccessToken)
    {

        // Posted to the UI thread because the progress dialog must be shown there.
        activity.runOnUiThread(() -> showSignInProgress(activity));
        login(activity, new SocialAuthCallback()
        {
            private static void hideProgress()
            {
                AppUtils.dismissProgress();
            }

            @Override
            public void onResult(boolean status, final String token)
            {
                if(status)
                {
                    user =
                    fetchUser(activity, imageView, new SocialUserCallback()
                    {
                        @Override
                        public void onUserFetched(final SocialUser socialUser)
                        {

                            new SocialAuthenticationRequest(activity, new ServerSuccessListener() {
                                @Override
                                public void onSuccessResponse(String response, JsonEntity jsonInterface, int requestId)
                                {
                                    handleAuthentication(response,(SocialAuthenticationEntity)jsonInterface, requestId);
                                }

                                public void handleAuthentication(String responseText, final SocialAuthenticationEntity response, int requestId)
                                {
                                    // includeAccessToken decides whether the network token is also
                                    // passed to the session; when it is false, null is passed in
                                    // its place.
                                    SessionManager.signIn(activity, response.getUserId(), response.getAccessToken(),
                                            response.getExpiresIn(), response.getRefreshToken(),
                                            includeAccessToken ? token:null);
                                }
                            },
                            new ServerErrorListener() {
                                @Override
                                public void onErrorResponse(ServerRequestError exception)
                                {
                                    ServerRequestErrorJson serverRequestErrorJson=exception.getServerRequestErrorJson();
                                if(serverRequestErrorJson!=null)
                                {
                                    List<ServerRequestErrorJson.ServerRequestErrorDetails> errors = serverRequestErrorJson.getErrors();
                                    if (errors != null)
                                    {
                                        // Only the first error is examined, and its reason selects
                                        // the branch.
                                        ServerRequestErrorJson.ServerRequestErrorDetails serverRequestErrorDetails = errors.get(0);
                                        // usernameMissing or emailMissing means the server needs
                                        // more data. The user is sent to
                                        // SocialExtraDetailsActivity with the profile, the missing
                                        // field taken from the error's location and, if requested,
                                        // the token; the return leaves the progress dialog
                                        // showing.
                                        if (serverRequestErrorDetails.getReason().equals("usernameMissing") || serverRequestErrorDetails.getReason().equals("emailMissing"))
                                        {
                                            socialUser.networkName=getNetworkName();
                                            socialUser.networkAccessToken=token;
                                            //ask for extra details
                                            Intent intent = new Intent(activity, SocialExtraDetailsActivity.class);
                                            intent.putExtra("social_user_extra", socialUser);
                                            intent.putExtra("extra_missing_field", serverRequestErrorDetails.getLocation());
                                            if (includeAccessToken)
                                            {
                                                intent.putExtra("access_token_extra", token);
                                            }

                                            activity.startActivity(intent);
                                            return;
                                        }

                                    }
                                }

                                    // Any other error, or one without error details, shows the
                                    // server error and dismisses the dialog.
                                    AppUtils.showServerError(activity, exception);
                                    AppUtils.dismissProgress();
                                }
                            }).setNetworkName(getNetworkName())
                                    .setNetworkUserId(socialUser.userId)
                                    .setNetworkAccessToken(token)
                                    .setMarketingSource("app_android")
                                    .execute(activity, null, true);

                        }
                    });

                }
                else
                {
                    // A login failure only hides the dialog; nothing else is reported.
                    activity.runOnUiThread(() -> hideProgress());
                }
            }
        });
        return false;
    }

    /**
     * Subclasses report the token through the callback, possibly from a background thread, as the
     * Google provider does.
     */
    protected abstract void login(Activity activity, SocialAuthCallback callback);

    /**
     * authenticate stores the return value in user, but the callback is what moves authentication
     * forward.
     */
    public abstract SocialUser fetchUser(Activity activity, ImageView imageView, SocialUserCallback callback);

    /**
     * Hosts forward activity results here. The Facebook provider uses them to complete the SDK
     * login, and the Google provider uses them to resume after picking an account or recovering
     * from an error.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The name sent to the server and stored in SocialUser.networkName.
     */
    public abstract String getNetworkName();

    public abstract boolean isNativeAccount(Activity activity);
}

/*
 * Runs the startup chain: a network check, an app status and minimum version check, client
 * authentication and the loading of shared data. Each step starts the next one from its success
 * callback. Results such as the client token and its expiry, the "other" items, the countries and
 * the user are stored in AppPreferences for later screens. routeFromSplash picks the path: a
 * pending tutorial authenticates the client and opens TutorialActivity for a result. Otherwise
 * ensureClientAuthenticated loads items and, for a logged-in user, countries and the full user
 * before opening login, the team selector or the map.
 */
package io.takers.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.takers.android.R;
import io.takers.android.adapters.Version;
import io.takers.android.auth.SessionManager;
import io.takers.android.connectivity.AppStatusRequest;
import io.takers.android.connectivity.ClientAuthenticationRequest;
import io.takers.android.connectivity.DeviceRegisterRequest;
import io.takers.android.connectivity.ItemsGetRequest;
import io.takers.android.connectivity.LeaderboardCountriesRequest;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.AppStatusEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClientAuthenticationEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.CountriesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;

import java.io.IOException;
import java.util.UUID;
import util.logging.Logger;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_splash);

        // The SDK is initialised before the rest of the flow; the app link target taken from the
        // inbound intent is only logged.
        FacebookSdk.sdkInitialize(this);

        // Mobile App Linking
        Uri targetUrl = bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Logger.info("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        checkConnectionAndAppStatus();
    }

    @Override
    protected boolean hasBackButton(){
        return false;
    }

    private void routeFromSplash(){
        // On the tutorial path the client token request waits one second, while the advertising ID
        // fetch starts at once in the background, and only when no ID is stored yet.
        if (AppPreferences.isTutorialPending()) {
            /* TUTORIAL */
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            authenticateClient();

                        }
                    },
                    1000);

            // Load Advertising ID in background
            if (AppUtils.isEmpty(AppPreferences.getAdvertisingId()))
                new AdvertisingIdFetcher().execute(new String[0]);

            if (App.isDevServer()) showView(R.id.dev);
        }
        else {
            /* LOGIN */

            ensureClientAuthenticated();
        }
    }

    /* TUTORIAL STUFF */

    private void authenticateClient() {
        // The crash reporter gets a placeholder id, because no user is signed in on the tutorial
        // path.
        Crashlytics.setUserIdentifier("unregistered");

        new ClientAuthenticationRequest(new ServerSuccessListener<ClientAuthenticationEntity>() {
            @Override
            public void onSuccessResponse(String responseText, ClientAuthenticationEntity response, int requestId) {
                onClientAuthenticated(responseText, response, requestId);
            }


        }, new ServerErrorListener() {
            @Override
            public void onErrorResponse(ServerRequestError error) {
                onClientAuthError(error);
            }
        }).execute(self, null, true);
    }

    private void onClientAuthenticated(String responseText, ClientAuthenticationEntity response, int requestId) {

        AppPreferences.setAccessToken(response.getAccessToken());
        // The expiry is kept as an absolute time in epoch seconds: a clock reading of 1,000,000 s
        // and an expiresIn of 3,600 store 1,003,600.
        AppPreferences.setAccessTokenExpiresIn((System.currentTimeMillis() / 1000L) + response.getExpiresIn());

        // Load tutorial items
        new ItemsGetRequest(new ServerSuccessListener<ItemsArray>() {
            @Override
            public void onSuccessResponse(String responseText, ItemsArray response, int requestId) {
                onTutorialItemsReceived(responseText, response, requestId);
            }
        }, null).setCategoryCode("other").execute(self);
    }

    private void onTutorialItemsReceived(String responseText, ItemsArray response, int requestId) {
        // Reached only from the items request's success callback, since that request has no error
        // listener; the list is saved before the tutorial opens.
        AppPreferences.setOtherItemsArray(response);

        // onActivityResult does not check request code 1; it reacts to the result code alone.
        startActivityForResult(new Intent(self, TutorialActivity.class), 1);
    }

    private void onClientAuthError(ServerRequestError error) {
        if (error.isNoInternetError()) {
            showNoInternetMessage();
        } else {
            AppUtils.showServerError(self, error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves on to login; any other result leaves the splash screen open.
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /* END TUTORIAL */

    /* LOGIN STUFF */

    private void checkConnectionAndAppStatus() {

        // With no network, the retry button calls this method again, and cancelling the dialog
        // finishes the activity; touches outside the dialog are ignored, so they do not end the
        // app.
        if (!AppUtils.isNetworkConnected()) {
            AlertDialog dialog = AppUtils.showDialog(self,
                    getString(R.string.no_internet_title),getString(R.string.no_internet_msg),
                    getString(R.string.try_again),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRetryClicked(dialog, which);
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancelled(dialog);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        } else {

            new AppStatusRequest(new ServerSuccessListener<AppStatusEntity>() {
                @Override
                public void onSuccessResponse(String responseText, AppStatusEntity response, int requestId) {
                    onAppStatusReceived(responseText, response, requestId);
                }
            },null).execute(self);
        }
    }


    private void onRetryClicked(DialogInterface dialog,int which) {
        checkConnectionAndAppStatus();
    }

    private void onDialogCancelled(DialogInterface dialog) {
        finish();
    }

    private void onAppStatusReceived(String responseText, AppStatusEntity response, int requestId) {
        // The build version is fixed in this line and compared with the server's minimum for this
        // package; if isAtLeast accepts it, the tip is set and routing follows one second later,
        // otherwise the update popup replaces the splash.
        if(new Version("1.2.57").isAtLeast(
                        new Version(response.getMinVersion("io.takers.app.android"))
        )) {
            setTextOrHide(R.id.popup_tip, response.tip);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            routeFromSplash();
                        }
                    },
                    1000);
        } else {
            startActivity(new Intent(self, PopupNewVersionAvailableActivity.class));
            finish();
        }
    }

    private void ensureClientAuthenticated() {

        // A stored user skips client authentication and goes straight to loadItems.
        if (AppPreferences.getUser()==null) {

            new ClientAuthenticationRequest(new ServerSuccessListener<ClientAuthenticationEntity>() {
                @Override
                public void onSuccessResponse(String responseText, ClientAuthenticationEntity response, int requestId) {
                    onClientAuthenticatedLoadItems(responseText, response, requestId);
                }


            }, new ServerErrorListener() {
                @Override
                public void onErrorResponse(ServerRequestError error) {
                    onAuthError(error);
                }
            }).execute(self, null, true);
        }
        else {
            loadItems();
        }
    }

    private void onClientAuthenticatedLoadItems(String responseText, ClientAuthenticationEntity response, int requestId) {

        AppPreferences.setAccessToken(response.getAccessToken());
        // Uses the same absolute epoch-second expiry as onClientAuthenticated.
        AppPreferences.setAccessTokenExpiresIn((System.currentTimeMillis() / 1000L) + response.getExpiresIn());

        loadItems();
    }

    private void onAuthError(ServerRequestError error) {
        if (error.isNoInternetError()) {
            showNoInternetMessage();
        } else {
            AppUtils.showServerError(self, error);
        }
    }

    private void loadItems() {
        new ItemsGetRequest(new ServerSuccessListener<ItemsArray>() {
            @Override
            public void onSuccessResponse(String responseText, ItemsArray response, int requestId) {
                onItemsLoadedForLogin(responseText, response, requestId);
            }
        }, null).setCategoryCode("other").execute(self);
    }

    private void onItemsLoadedForLogin(String responseText, ItemsArray response, int requestId) {
        // Items are saved before branching, so both the login screen and the logged-in path find
        // them in AppPreferences.
        AppPreferences.setOtherItemsArray(response);

        // A user who is not logged in goes to login now; a logged-in user loads countries first,
        // then the user, keeping the order items, countries, user.
        if(!AppPreferences.isUserLoggedIn()){
            Crashlytics.setUserIdentifier("unregistered");

            // User is not logged in
            Intent intent = new Intent(self, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Load countries
            new LeaderboardCountriesRequest(new ServerSuccessListener<CountriesArray>() {
                @Override
                public void onSuccessResponse(String responseText, CountriesArray response, int requestId) {
                    onCountriesLoaded(responseText, response, requestId);
                }
            }, null).execute(self);
        }
    }

    private void onCountriesLoaded(String responseText, CountriesArray response, int requestId) {
        AppPreferences.setCountriesArray(response);

        // Countries are saved before the user request starts; the request asks for counts for the
        // stored user id, and its error listener decides whether the session is kept.
        new UserEntityRequest(new ServerSuccessListener<UserEntity>() {
            @Override
            public void onSuccessResponse(String responseText, UserEntity response, int requestId) {
                onUserLoaded(responseText, response, requestId);
            }


        }, new ServerErrorListener() {
            @Override
            public void onErrorResponse(ServerRequestError error) {
                onUserLoadError(error);
            }
        }).setIncludeCounts(true).setUserId(AppPreferences.getUserId()).execute(self, null, true);
    }

    private void onUserLoaded(String responseText, UserEntity response, int requestId) {
        // A null user means the reply could not be parsed; a popup reports it and no navigation
        // happens.
        if (response==null){
            AppUtils.startPopupError(self, getString(R.string.app_name), getString(R.string.error_problem_in_parsing_server_response));
        }
        else {
            Crashlytics.setUserIdentifier(response.userId);

            AppPreferences.setUser(response, true);

            // The chat socket is connected only when it reports no connection; the device token is
            // then registered before the next screen opens.
            if (!ChatSocket.isConnected())
                ChatSocket.getInstance().connect(null);
            // Tagged with the application: the splash stops at once and would cancel it.
            new DeviceRegisterRequest(null, null).setToken(FirebaseInstanceId.getInstance().getToken()).execute(self, App.getInstance(), true);

            // A joinTeam of "1" opens team selection; any other value, null included, opens the
            // map with firstTerritoryPopupShown reset. NEW_TASK and CLEAR_TASK keep back from
            // returning to the splash.
            if (response.joinTeam != null && response.joinTeam.equals("1")) {
                Intent i = new Intent(self, TeamSelectorActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
            else {
                MapActivity.firstTerritoryPopupShown = false;
                Intent i = new Intent(self, MapActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    private void onUserLoadError(ServerRequestError error) {

        stopConnection();

        // A lost connection only shows a toast and keeps the stored session; any other failure
        // clears the session and restarts at login.
        if (error.isNoInternetError()) {
            showNoInternetMessage();

        } else {
            SessionManager.clearSession(self);
            Intent i = new Intent(self, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    private void showNoInternetMessage() {
        AppUtils.showToastRes( R.string.no_internet);
    }


    /* END LOGIN */

    static class AdvertisingIdFetcher extends AsyncTask {
        /**
         * Runs on AsyncTask's background thread; the caller passes new String[0] as the varargs
         * array, so params really is a String[] and the cast succeeds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAdvertisingId((String[])params);
        }

        /**
         * Saves and returns the advertising ID; if any of the three caught exceptions occurs,
         * control falls through to a random UUID that is saved the same way, so the next splash
         * finds a stored value and skips the fetch.
         */
        protected String fetchAdvertisingId(String... values) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance().getApplicationContext());
                String adId = adInfo.getId();
                AppPreferences.setAdvertisingId(adId);

                return adId;
            } catch (IOException e) {
            } catch (GooglePlayServicesNotAvailableException e) {
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }


            String adId = UUID.randomUUID().toString();
            AppPreferences.setAdvertisingId(adId);

            return adId;
        }
    }


}

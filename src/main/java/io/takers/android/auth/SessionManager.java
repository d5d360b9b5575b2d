package io.takers.android.auth;

import android.app.Activity;
import android.content.Intent;

import io.takers.android.globals.AppPreferences;
import io.takers.android.social.auth.FacebookAuthProvider;
import io.takers.android.social.auth.GoogleAuthProvider;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;

/**
 * Starts and ends the user session kept in AppPreferences.
 */
public class SessionManager {

    /**
     * Stores the session, then restarts at the splash screen, whose logged-in path loads the user,
     * connects the chat and opens the team selector or the map. expiresIn is in seconds.
     */
    public static void signIn(Activity activity, String userId, String accessToken, long expiresIn,
                              String refreshToken, String socialToken) {
        AppPreferences.setUserId(userId);
        AppPreferences.setUserAccessToken(accessToken);
        AppPreferences.setUserAccessTokenExpiresIn(System.currentTimeMillis() / 1000 + expiresIn);
        AppPreferences.setUserRefreshToken(refreshToken);

        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Clears the session, signs out of the social networks and returns to the login screen in a
     * new task. closeChat is true when the caller does not close the chat socket itself (the
     * relogin after an invalid token); the settings logout closes it right after this call.
     */
    public static void signOut(Activity activity, boolean closeChat) {
        clearSession(activity);
        if (closeChat) {
            ChatSocket.getInstance().disconnect();
        }
        FacebookAuthProvider.logOut(activity);
        GoogleAuthProvider.signOut(activity);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Removes the tokens, user id and user; nothing else.
     */
    public static void clearSession(Activity activity) {
        AppPreferences.clearSession();
    }
}

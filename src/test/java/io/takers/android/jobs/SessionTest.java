/*
 * Tests how the session copes with tokens the server no longer accepts. One test backdates the
 * stored access-token expiry and reconnects the chat socket to show that the token is refreshed
 * first. The other resets the game server so that neither token is known, and checks that the user
 * is sent back to sign in.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.SettingsActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;
import start.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {

    @Test
    public void expiredUserTokenIsRefreshedBeforeTheChatConnects() {
        signIn("anna", "anna-pass-1");
        assertTrue(AppHost.runUntil(ChatSocket::isConnected, WAIT));
        String expired = AppPreferences.getUserAccessToken();
        // Expiry is stored in seconds; one second in the past makes the token expired without
        // changing the token itself.
        AppPreferences.setUserAccessTokenExpiresIn(System.currentTimeMillis() / 1000 - 1);
        // Disconnecting and waiting for the socket to go down forces a fresh connect, which is the
        // point where the expired token has to be dealt with.
        ChatSocket.getInstance().disconnect();
        assertTrue(AppHost.runUntil(() -> !ChatSocket.isConnected(), WAIT));

        // Opening a screen brings the chat back up; a different token with a future expiry shows
        // it was refreshed before connecting.
        AppHost.launch(SettingsActivity.class);
        assertTrue(AppHost.runUntil(ChatSocket::isConnected, WAIT));
        assertNotEquals(expired, AppPreferences.getUserAccessToken());
        assertTrue(AppPreferences.getUserAccessTokenExpiresIn() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void invalidTokenThatCannotBeRefreshedAsksToSignInAgain() {
        Activity map = signIn("anna", "anna-pass-1");
        // The server is restarted: it knows neither the access token nor the refresh token.
        GameServer.reset();
        click(map, R.id.button_chat);
        // Opening the chat makes an authenticated request, and its failure leads to the relogin
        // dialog.
        reach(ChatTabsActivity.class);
        String relogin = AppHost.app().getString(R.string.relogin);
        // Polls because the dialog only comes after the failed round trip; the message is compared
        // so that an unrelated dialog does not pass.
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && relogin.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), WAIT));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button leads to the login screen and clears the logged-in state.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        reach(LoginActivity.class);
        assertFalse(AppPreferences.isUserLoggedIn());
    }
}

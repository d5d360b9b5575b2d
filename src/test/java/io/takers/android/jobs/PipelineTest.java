/*
 * Checks how the app's request pipeline recovers from server-side failures. A stale user token is
 * refreshed and the request resent, and a stale client token leads to a new authentication during
 * email sign-in. Maintenance mode turns into the maintenance popup, and a partial user saved over
 * a full one keeps the full one's fields. server() calls go straight to the game server and read
 * back what the app changed.
 */
package io.takers.android.jobs;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;

import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.ui.activities.EmailLoginActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupErrorActivity;
import io.takers.android.ui.activities.UserCreateActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PipelineTest extends AppTestBase {

    @Test
    public void userTokenRequestMeetingInvalidTokenIsRefreshedAndSentAgain() {
        Activity general = SettingsTest.generalSettings(signIn("anna", "anna-pass-1"));
        // With the stale token, the next user request meets an invalid token; toggling
        // notifications sends that request.
        AppPreferences.setUserAccessToken("stale");
        SettingsTest.toggle(general, R.id.toggle_notifications);
        // Passes only once the app has stored a new token and the server, read with that token,
        // reports push notifications off, which means the toggle was resent after the refresh.
        assertTrue(AppHost.runUntil(() -> {
            try {
                return !"stale".equals(AppPreferences.getUserAccessToken()) && !server("GET", "users/1",
                        AppPreferences.getUserAccessToken(), null).getBoolean("pushNotification");
            } catch (Exception e) {
                // The runUntil lambda cannot throw checked exceptions, so any failure is
                // rewrapped.
                throw new IllegalStateException(e);
            }
        }, WAIT));
    }

    @Test
    public void clientTokenRequestMeetingInvalidTokenAuthenticatesAgain() {
        EmailLoginActivity form = AccountTest.fromLogin(R.id.loginUsingEmail, EmailLoginActivity.class);
        // Set before the sign-in request, so reaching the map and finding a new value shows the
        // app re-authenticated.
        AppPreferences.setAccessToken("stale");
        type(form, R.id.username, "anna");
        type(form, R.id.password, "anna-pass-1");
        click(form, R.id.btnSignIn);
        reach(MapActivity.class);
        assertNotEquals("stale", AppPreferences.getAccessToken());
    }

    @Test
    public void serverInMaintenanceShowsTheMaintenanceText() {
        UserCreateActivity form = AccountTest.fromLogin(R.id.registerWithEmail, UserCreateActivity.class);
        // Flag on the in-process game server; the signup then meets maintenance, and the error
        // popup shows its text.
        GameServer.maintenance = true;
        type(form, R.id.userName, "robin_w");
        type(form, R.id.email, "robin@example.com");
        type(form, R.id.password, "passw0rd");
        click(form, R.id.btnSignup);
        assertEquals(form.getString(R.string.error_maintenance_mode), text(reach(PopupErrorActivity.class), R.id.popup_msg));
    }

    @Test
    public void partialUserKeepsWhatOnlyTheFullUserHolds() throws Exception {
        signIn("anna", "anna-pass-1");
        // The partial record holds only id, name and coins, and is saved over the full user that
        // sign-in stored.
        AppPreferences.setUser(new Gson().fromJson("{\"userId\":\"1\",\"username\":\"anna\",\"coins\":\"5\"}", UserEntity.class), false);
        Field cached = AppPreferences.class.getDeclaredField("user");
        cached.setAccessible(true);
        // Clearing the static cache forces getUser to rebuild from storage, so the assertions see
        // the stored merge: coins from the partial record, and email, squad and joinTeam from the
        // full one.
        cached.set(null, null);
        UserEntity stored = AppPreferences.getUser();
        assertEquals("5", stored.coins);
        assertEquals("anna@example.com", stored.email);
        assertEquals("1", stored.team.teamId);
        assertEquals("0", stored.joinTeam);
    }
}

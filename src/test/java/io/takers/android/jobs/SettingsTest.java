/*
 * UI tests for the settings screens, driven by clicks from the map after sign-in. The settings,
 * generalSettings and toggle helpers are package-visible so other test classes can reuse them. The
 * tests check where each settings link leads and that logout ends both the server session and the
 * chat. They also check that the five general toggles are stored in AppPreferences, reach the
 * server's user record, and survive reopening the screen and restarting the app.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.SettingsActivity;
import io.takers.android.ui.activities.SettingsGeneralActivity;
import io.takers.android.ui.activities.TeamSelectorActivity;
import io.takers.android.ui.activities.TutorialActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    /**
     * Needs an activity with the settings button in front, such as the map; reach waits until
     * Settings is on top.
     */
    static Activity settings(Activity map) {
        click(map, R.id.button_settings);
        return reach(SettingsActivity.class);
    }

    static Activity generalSettings(Activity map) {
        click(settings(map), R.id.button_game_settings);
        return reach(SettingsGeneralActivity.class);
    }

    /**
     * The 50 ms lets the click's preference writes and any posted work run before the caller reads
     * them back.
     */
    static void toggle(Activity general, int id) {
        general.findViewById(id).performClick();
        AppHost.run(50);
    }

    private static boolean checked(Activity general, int id) {
        return ((CheckBox) general.findViewById(id)).isChecked();
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        Activity settings = settings(signIn("anna", "anna-pass-1"));
        int[] buttons = {R.id.button_game_settings, R.id.button_team_selector, R.id.button_leaderboard};
        Class<?>[] screens = {SettingsGeneralActivity.class, TeamSelectorActivity.class, LeaderboardActivity.class};
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i. nextStarted consumes each start, so every pass sees its own.
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            assertEquals(screens[i].getName(), AppHost.nextStarted().intent.getComponent().getClassName());
        }
        // Only checks that the terms and privacy texts are present.
        assertTrue(text(settings, R.id.terms).length() > 0);
        assertTrue(text(settings, R.id.privacy).length() > 0);

        click(settings, R.id.button_share);
        Intent chooser = AppHost.nextStarted().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.website_url), share.getStringExtra(Intent.EXTRA_TEXT));
        // The subject must name the signed-in user's team.
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(AppPreferences.getUser().team.name));

        // The tutorial reopened from the settings leads back to the map.
        click(settings, R.id.button_instructions);
        // Skipping the tutorial is expected to reach the map, not return to Settings.
        click(reach(TutorialActivity.class), R.id.btn_skip);
        reach(MapActivity.class);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndClosesTheChat() throws Exception {
        Activity map = signIn("anna", "anna-pass-1");
        assertTrue(AppHost.runUntil(ChatSocket::isConnected, WAIT));
        String token = AppPreferences.getUserAccessToken();
        Activity settings = settings(map);
        click(settings, R.id.button_logout);
        // Login comes in a new task that clears the old one; the map below Settings is destroyed, not resumed.
        assertTrue((reach(LoginActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AppPreferences.isUserLoggedIn());
        assertTrue(AppHost.runUntil(() -> !ChatSocket.isConnected(), WAIT));
        // The token saved before logout is refused with the invalid_token reason, so the session
        // ended on the server and not only on the device.
        JSONObject reply = server("GET", "users/1", token, null);
        assertEquals("invalid_token", reply.getJSONObject("error").getJSONArray("errors").getJSONObject(0).getString("reason"));
    }

    @Test
    public void generalSettingsAreStoredSentAndReadBack() throws Exception {
        Activity general = generalSettings(signIn("anna", "anna-pass-1"));
        // One click each flips every toggle: afterwards the first four read off and units read
        // miles, so they start on and in kilometres.
        int[] toggles = {R.id.toggle_music, R.id.toggle_sound_effects, R.id.toggle_notifications,
                R.id.toggle_online_status_visible, R.id.toggle_units};
        for (int id : toggles) {
            toggle(general, id);
        }
        assertFalse(AppPreferences.isMusicEnabled());
        assertFalse(AppPreferences.isSoundEffectsEnabled());
        assertFalse(AppPreferences.isNotificationsEnabled());
        assertFalse(AppPreferences.isOnlineStatusVisible());
        assertTrue(AppPreferences.isUnitMile());
        String token = AppPreferences.getUserAccessToken();
        // Only push notifications and online status are checked on the server record; polled
        // because the update is sent asynchronously.
        assertTrue(AppHost.runUntil(() -> {
            try {
                JSONObject me = server("GET", "users/1", token, null);
                return !me.getBoolean("pushNotification") && !me.getBoolean("onlineStatus");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, WAIT));

        // A new instance of the screen has to read the stored values back rather than reuse the
        // old views.
        Activity again = AppHost.launch(SettingsGeneralActivity.class);
        // The first four entries are the boolean switches turned off; index 4, the units toggle,
        // is checked separately below.
        for (int i = 0; i < 4; i++) {
            assertFalse(checked(again, toggles[i]));
        }
        assertTrue(checked(again, R.id.toggle_units));
        assertEquals(again.getString(R.string.mph), text(again, R.id.toggle_units));

        // After a restart, the map's speed-unit label must follow the stored mile setting.
        StartRoutingTest.restart(this);
        assertEquals(again.getString(R.string.mph), text(reach(MapActivity.class), R.id.user_speed_units));
    }
}

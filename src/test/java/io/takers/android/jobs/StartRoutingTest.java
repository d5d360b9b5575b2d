/*
 * Tests where the app goes on start from SplashActivity: the tutorial on a new install, and login
 * once it is skipped. It also covers the map for a signed-in squad member, and an update popup
 * when GameServer.minVersion is raised. A stored user the server does not know is signed out, and
 * a player holding land without a squad goes to the squad selector. restart makes the app start
 * anew with only the preferences kept, so routing is decided again from them. Tests set up state
 * first, then restart and check the screen reached.
 */
package io.takers.android.jobs;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;


import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupNewVersionAvailableActivity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.activities.TeamSelectorActivity;
import io.takers.android.ui.activities.TutorialActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartRoutingTest extends AppTestBase {

    /** The app started again, as in a new process: the chat closed, nothing kept but the preferences. */
    static void restart(AppTestBase test) throws Exception {
        // The chat socket is disconnected before statics are cleared. AppHost is then installed
        // again and the splash launched, so the next screen comes from the splash's routing.
        ChatSocket.getInstance().disconnect();
        test.clearStatics();
        AppHost.install();
        AppHost.launch(SplashActivity.class);
    }

    @Test
    public void newInstallGoesFromSplashToTutorial() {
        AppHost.launch(SplashActivity.class);
        reach(TutorialActivity.class);
    }

    @Test
    public void signedInPlayerInASquadReachesTheMap() {
        // The ternary turns the instanceof check into null or non-null, so assertNotNull fails
        // when signIn ends anywhere but MapActivity.
        assertNotNull(signIn("anna", "anna-pass-1") instanceof MapActivity ? "map" : null);
    }

    @Test
    public void tooOldVersionOnlyAsksForAnUpdate() {
        GameServer.minVersion = "1.3.0";
        AppHost.launch(SplashActivity.class);
        Activity popup = reach(PopupNewVersionAvailableActivity.class);
        assertEquals(popup.getString(R.string.new_version_text), text(popup, R.id.new_version_text));
        click(popup, R.id.new_version_button);
        // After its button the popup finishes, and follow(1500) is expected to give null: no
        // further screen follows.
        assertTrue(popup.isFinishing());
        assertEquals(null, AppHost.follow(1500));
    }

    @Test
    public void finishedTutorialIsNotShownAgainAndSignedOutGoesToLogin() throws Exception {
        AppHost.launch(SplashActivity.class);
        click(reach(TutorialActivity.class), R.id.btn_skip);
        reach(LoginActivity.class);
        // The skipped tutorial is recorded in preferences, which restart keeps, so the second
        // launch goes to login and not the tutorial.
        assertFalse(AppPreferences.isTutorialPending());

        restart(this);
        assertTrue(AppHost.follow(WAIT) instanceof LoginActivity);
    }

    @Test
    public void userTheServerNoLongerKnowsIsSignedOut() throws Exception {
        signIn("anna", "anna-pass-1");
        // An id the server does not know, "999", is stored; after restart the user must be signed
        // out and the stored user gone.
        AppPreferences.setUserId("999");
        restart(this);
        reach(LoginActivity.class);
        assertFalse(AppPreferences.isUserLoggedIn());
        assertEquals(null, AppPreferences.getUser());
    }

    @Test
    public void lonerHoldingLandIsSentToTheSquadSelector() throws Exception {
        assertTrue(signIn("daan", "daan-pass-4") instanceof MapActivity);
        // daan walks a 40 m square, one corner a minute, and closes it: his own territory, no squad.
        double[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}, {0, 0.05}};
        // Fixes start ten minutes back (600000 ms) and advance 60000 ms each, so the five are one
        // minute apart and the last is five minutes before now.
        long time = System.currentTimeMillis() - 600000;
        JSONObject reply = null;
        for (double[] corner : corners) {
            time += 60000;
            // x is 4.875 plus corner x times 0.00059, y is 52.362 plus corner y times 0.00036;
            // corner {1, 1} gives x 4.87559, y 52.36236. The last corner, {0, 0.05}, lies next to
            // the first and closes the loop.
            reply = server("POST", "gis/location", AppPreferences.getUserAccessToken(), "{\"location\":{\"x\":"
                    + (4.875 + corner[0] * 0.00059) + ",\"y\":" + (52.362 + corner[1] * 0.00036) + ",\"time\":" + time + "}}");
        }
        // Only the reply to the last fix is kept, and it must report exactly one new territory.
        assertEquals(1, reply.getJSONArray("newTerritories").length());

        restart(this);
        // With land but no squad, restart routes to TeamSelectorActivity rather than the map.
        reach(TeamSelectorActivity.class);
    }
}

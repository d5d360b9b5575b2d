/*
 * Covers what the map offers beyond play: the settings, chat and leaderboard buttons, and a free
 * gift launched by intent extra that applies a dome. It also checks the rewarded video that pays
 * coins, the limit on interstitials, and a badge shown once as a flash notice. adsShown() drains
 * the application's started-activity queue and counts ad activities. Each call therefore reports
 * only interstitials started since the previous one, and a first call resets the count.
 */
package io.takers.android.jobs;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.FlashActivity;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupFreeGiftActivity;
import io.takers.android.ui.activities.PopupSeeAdEarnCoinsActivity;
import io.takers.android.ui.activities.SettingsActivity;
import start.AppHost;

import static io.takers.android.jobs.MapTerritoryTest.coins;
import static io.takers.android.jobs.MapTerritoryTest.territory;
import static io.takers.android.jobs.MapWalkTest.onTheMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards reaching the map (free gift, rewarded video), interstitials and the navigation buttons. */
public class MapRewardsTest extends AppTestBase {

    @Test
    public void navigationButtonsOpenTheirScreens() {
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        click(map, R.id.button_settings);
        // getNextStartedActivity takes the next entry off the map's recorded queue, so each check
        // sees only the activity its own button started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(map, R.id.button_chat);
        assertEquals("io.takers.android.ui.activities.ChatTabsActivity", shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(map, R.id.button_leaderboard);
        assertEquals(LeaderboardActivity.class, AppHost.follow(WAIT).getClass());
    }

    @Test
    public void freeGiftAfterSquadCreationUsesADome() {
        // A dome shows as a thick (blue) outline round the squad's territories.
        MapActivity map = onTheMap();
        assertTrue(AppHost.runUntil(() -> territory(map, 1) != null, WAIT));
        // Before the gift the territory outline is 1 wide; the dome raises it to 5.
        assertEquals(1f, territory(map, 1).getStrokeWidth(), 0);
        // Relaunching the map in a cleared task with the extra_free_gift extra opens the gift
        // popup. Yes returns to a new map instance, which then gets a location fix before its
        // territories are checked.
        AppHost.launch(new Intent(AppHost.app(), MapActivity.class).putExtra("extra_free_gift", "")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        click(reach(PopupFreeGiftActivity.class), R.id.button_yes);
        MapActivity back = (MapActivity) AppHost.top();
        MapWalkTest.fix(MapWalkTest.LAT, MapWalkTest.LNG, System.currentTimeMillis());
        assertTrue(AppHost.runUntil(() -> territory(back, 1) != null && territory(back, 1).getStrokeWidth() == 5f, 2 * WAIT));
    }

    @Test
    public void rewardedVideoPaysAndInterstitialsShowOncePerMinute() {
        MapActivity map = onTheMap();
        assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.video_add).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("+20", text(map, R.id.video_add));
        int before = coins(map);
        click(map, R.id.video_add);
        PopupSeeAdEarnCoinsActivity popup = reach(PopupSeeAdEarnCoinsActivity.class);
        assertTrue(text(popup, R.id.text).contains("20"));
        click(popup, R.id.button_yes);
        AdActivity ad = reach(AdActivity.class);
        // Closing the ad returns to the same map instance, and the 20-coin reward lands after
        // that.
        ad.finish();
        assertEquals(map, AppHost.top());
        assertTrue(AppHost.runUntil(() -> coins(map) == before + 20, 2 * WAIT));

        // Called once to empty the queue, so the count below covers only this return from
        // settings.
        adsShown();
        click(map, R.id.button_settings);
        reach(SettingsActivity.class).finish();
        AppHost.top();
        // The first return from settings starts one interstitial; a second return one second later
        // starts none.
        assertEquals(1, adsShown());
        AppHost.run(1000);
        click(map, R.id.button_settings);
        reach(SettingsActivity.class).finish();
        AppHost.top();
        assertEquals(0, adsShown());
    }

    @Test
    public void earnedBadgeShowsOnceAsAFlashNotice() throws Exception {
        MapActivity map = onTheMap();
        // anna walks 1.1 km north to her spot in two minutes (direct reports): "First steps" is earned.
        long t = System.currentTimeMillis();
        // Two reports, 130 s and 10 s before now, the first 0.0099 degrees of latitude south of
        // the spot. Each pair holds a latitude and a time, and the time is cast back to long when
        // sent.
        for (double[] p : new double[][]{{MapWalkTest.LAT - 0.0099, t - 130000}, {MapWalkTest.LAT, t - 10000}}) {
            server("POST", "gis/location", AppPreferences.getUserAccessToken(), "{\"location\":{\"x\":" + MapWalkTest.LNG + ",\"y\":"
                    + p[0] + ",\"accuracy\":5,\"speed\":1,\"time\":" + (long) p[1] + ",\"provider\":\"gps\"},\"zoom\":16}");
        }
        click(map, R.id.button_start_stop);
        t = MapWalkTest.walk(t, MapWalkTest.LAT, MapWalkTest.LNG);
        FlashActivity flash = AppHost.followTo(FlashActivity.class, WAIT);
        assertEquals("First steps", text(flash, R.id.badge_name));
        click(flash, R.id.button_close);
        assertEquals(map, AppHost.top());
        MapWalkTest.walk(t, MapWalkTest.LAT + 0.0001, MapWalkTest.LNG);
        // The server then counts no unread flash notices, and no activity comes up within a
        // second, so the badge is not shown again.
        assertEquals(0, server("GET", "users/1?includeCounts=true", AppPreferences.getUserAccessToken(), null).getInt("unreadFlashNoticeCount"));
        assertNull(AppHost.follow(1000));
        new MapWalkTest().pause();
    }

    /** The interstitials started (from the application context) since the last call. */
    static int adsShown() {
        int n = 0;
        // The loop runs until the queue is empty, so every started activity is consumed, whether
        // it is an ad or not.
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            n += AdActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        return n;
    }
}

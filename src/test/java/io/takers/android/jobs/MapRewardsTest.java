package io.takers.android.jobs;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards reaching the map (free gift, rewarded video), interstitials and the navigation buttons. */
public class MapRewardsTest extends AppTestBase {

    @Test
    public void navigationButtonsOpenTheirScreens() {
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        click(map, R.id.button_settings);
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
        assertEquals(1f, territory(map, 1).getStrokeWidth(), 0);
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
        ad.finish();
        assertEquals(map, AppHost.top());
        assertTrue(AppHost.runUntil(() -> coins(map) == before + 20, 2 * WAIT));

        adsShown();
        click(map, R.id.button_settings);
        reach(SettingsActivity.class).finish();
        AppHost.top();
        assertEquals(1, adsShown());
        AppHost.run(1000);
        click(map, R.id.button_settings);
        reach(SettingsActivity.class).finish();
        AppHost.top();
        assertEquals(0, adsShown());
    }

    /** The interstitials started (from the application context) since the last call. */
    static int adsShown() {
        int n = 0;
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            n += AdActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        return n;
    }
}

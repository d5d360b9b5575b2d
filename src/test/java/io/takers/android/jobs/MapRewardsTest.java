package io.takers.android.jobs;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.SettingsActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's navigation buttons. */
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
}

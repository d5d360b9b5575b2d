/*
 * Signs in and checks the map's head-up display: name, coins, gems, energy, points, squad name,
 * and the hidden add-squad button and map layout. Tapping the coins value opens the info popup
 * titled for coins, and tapping the popup hides it.
 */
package io.takers.android.jobs;

import android.view.View;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.MapActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;

/** The map screen's head-up display: player, squad, balances and their info popups. */
public class MapHudTest extends AppTestBase {

    @Test
    public void hudShowsThePlayerSquadAndBalances() {
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        // Three seconds of simulated time let the account data fill the display before it is read.
        AppHost.run(3000);
        assertEquals("anna", text(map, R.id.user_name));
        assertEquals("800", text(map, R.id.user_coins));
        assertEquals("20", text(map, R.id.user_gems));
        assertEquals("100", text(map, R.id.user_energy));
        // Points are grouped with a space between thousands, so 1200 reads as "1 200".
        assertEquals("1 200", text(map, R.id.user_points));
        assertEquals("Red Herons", text(map, R.id.user_team));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.add_team_button).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_relative_layout).getVisibility());

        click(map, R.id.user_coins);
        assertEquals(View.VISIBLE, map.findViewById(R.id.info_popup).getVisibility());
        assertEquals(map.getString(R.string.coins), text(map, R.id.info_popup_popup_title));
        click(map, R.id.info_popup);
        // Closing the popup sets GONE, unlike the INVISIBLE views checked above, so the assertion
        // must match that exact state.
        assertEquals(View.GONE, map.findViewById(R.id.info_popup).getVisibility());
    }
}

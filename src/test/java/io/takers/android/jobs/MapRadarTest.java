/*
 * Opens the radar popup on the map and checks the territory list it fills. It covers the row
 * counts for enemy and squad modes, the effect of the minimum-area rating bar, and that a row's Go
 * button closes the popup and moves the camera. rows() returns -1 while no adapter is attached, so
 * waits can poll it before the first load.
 */
package io.takers.android.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.MapActivity;
import start.AppHost;

import static io.takers.android.jobs.MapWalkTest.onTheMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The radar popup: enemy and squad territories around the player, minimum area, the list with Go and load more. */
public class MapRadarTest extends AppTestBase {

    static int rows(MapActivity map) {
        RecyclerView list = map.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void radarListsTerritoriesByModeAndArea() {
        MapActivity map = onTheMap();
        click(map, R.id.button_radar);
        assertEquals(View.VISIBLE, map.findViewById(R.id.radar_popup).getVisibility());
        // Anna (squad 1) sees the four territories of squads 2 and 3; load more asks for the next offset, adding none.
        assertTrue(AppHost.runUntil(() -> rows(map) == 4, WAIT));
        click(map, R.id.button_down);
        // Load more finds nothing further, so after two seconds the count is still four.
        AppHost.run(2000);
        assertEquals(4, rows(map));

        click(map, R.id.mode_squad);
        assertTrue(AppHost.runUntil(() -> rows(map) == 2, WAIT));
        click(map, R.id.mode_enemy);
        assertTrue(AppHost.runUntil(() -> rows(map) == 4, WAIT));

        ((RatingBar) map.findViewById(R.id.simpleRatingBar)).setRating(5);
        // Five stars set the minimum area to 25 acres, leaving fewer than four rows; back at zero
        // stars all four return.
        assertEquals("25 " + map.getString(R.string.acres), text(map, R.id.min_area));
        assertTrue(AppHost.runUntil(() -> rows(map) < 4, WAIT));
        ((RatingBar) map.findViewById(R.id.simpleRatingBar)).setRating(0);
        assertTrue(AppHost.runUntil(() -> rows(map) == 4, WAIT));

        AppHost.run(500);
        RecyclerView list = map.findViewById(R.id.recyclerView);
        double before = map.googleMap.getCameraPosition().target.latitude;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_go).performClick();
        AppHost.run(1000);
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.radar_popup).getVisibility());
        // The camera target's latitude must have moved by more than 1e-6 degrees after Go.
        assertNotEquals(before, map.googleMap.getCameraPosition().target.latitude, 1e-6);
    }
}

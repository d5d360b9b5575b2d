/*
 * Checks how territories appear on the map and react. Polygons are filled in squad colours with a
 * flag marker, and a polygon tap opens the territory panel. Walking in one's own territory makes
 * it current, and a flag tap collects coins. Helpers convert a territory's surface point to screen
 * pixels and dispatch a short down/up tap there plus an offset. They also find the polygon or flag
 * whose TerritoryEntity tag has a given id. The other map tests reuse several of these helpers.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.ui.activities.MapActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Territories on the map (gis/map), the territory panel on a polygon tap and collecting coins on a flag tap. */
public class MapTerritoryTest extends AppTestBase {

    /** A finger tap on the map view at a screen point, offset by dx/dy pixels (a flag reaches right and up from its point). */
    static void tap(MapActivity map, Point at, int dx, int dy) {
        // Touches go to the map fragment's own view, so the map's handling sees them as a real
        // tap.
        View view = map.getFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x + dx, at.y + dy, 0));
        // Up comes 50 ms after down, short enough to count as a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.x + dx, at.y + dy, 0));
        AppHost.run(50);
    }

    static Point onScreen(MapActivity map, TerritoryEntity ter) {
        // Uses the current projection, so the point is right only once the camera has settled;
        // callers run the host first.
        return map.googleMap.getProjection().toScreenLocation(ter.pointOnSurface.toLatLng());
    }

    static Polygon territory(MapActivity map, int id) {
        for (Polygon polygon : map.googleMap.getPolygons()) {
            // Polygons with another tag or none are skipped. Null comes back when no polygon
            // matches, which callers poll for while map data loads.
            if (polygon.getTag() instanceof TerritoryEntity && ((TerritoryEntity) polygon.getTag()).territoryId == id) {
                return polygon;
            }
        }
        return null;
    }

    static Marker flag(MapActivity map, int id) {
        for (Marker marker : map.googleMap.getMarkers()) {
            if (marker.getTag() instanceof TerritoryEntity && ((TerritoryEntity) marker.getTag()).territoryId == id) {
                return marker;
            }
        }
        return null;
    }

    static int coins(Activity map) {
        return Integer.parseInt(text(map, R.id.user_coins).replaceAll("\\s", ""));
    }

    @Test
    public void mapShowsTerritoriesInSquadColours() {
        MapActivity map = MapWalkTest.onTheMap();
        assertTrue(AppHost.runUntil(() -> territory(map, 1) != null, WAIT));
        assertEquals(0x7FD32F2F, territory(map, 1).getFillColor());
        assertNotNull(flag(map, 1));
    }

    @Test
    public void polygonTapOpensTheTerritoryPanel() {
        MapActivity map = MapWalkTest.onTheMap();
        assertTrue(AppHost.runUntil(() -> territory(map, 1) != null, WAIT));
        AppHost.run(500);
        // Offsets of -15 and 15 move the tap left and down from the surface point, away from the
        // flag, which reaches right and up, so the polygon gets the tap.
        tap(map, onScreen(map, (TerritoryEntity) territory(map, 1).getTag()), -15, 15);
        assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.cur_territory_info_inner_layout).getVisibility() == View.VISIBLE, WAIT));
        AppHost.run(1000);
        assertEquals("Red Herons", text(map, R.id.cur_territory_team_name));
        assertEquals("100", text(map, R.id.cur_territory_max_health));
        // The shield shows one decimal in the locale's format; the German-locale test below
        // expects "40,0".
        assertEquals("40.0", text(map, R.id.cur_territory_shield));

        // A tap near the screen corner, away from the territory, hides the panel again.
        tap(map, new Point(5, 5), 0, 0);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.cur_territory_info_inner_layout).getVisibility());
    }

    /** Anna walks (Go) at her spot, in her squad's territory 1: it becomes the current territory, its panel not yet slid in. */
    static MapActivity inTerritory1() {
        MapActivity map = MapWalkTest.onTheMap();
        click(map, R.id.button_start_stop);
        MapWalkTest.walk(System.currentTimeMillis(), MapWalkTest.LAT, MapWalkTest.LNG);
        assertTrue(AppHost.runUntil(() -> "Red Herons".equals(text(map, R.id.cur_territory_team_name)), WAIT));
        return map;
    }

    static boolean panelOnScreen(MapActivity map) {
        View panel = map.findViewById(R.id.cur_territory_info_layout);
        // The panel counts as on screen when its inner layout is shown and its right edge lies
        // within its parent, meaning it has slid fully in.
        return map.findViewById(R.id.cur_territory_info_inner_layout).isShown()
                && panel.getX() + panel.getWidth() <= ((View) panel.getParent()).getWidth();
    }

    @After
    public void pause() throws Exception {
        new MapWalkTest().pause();
    }

    @Test
    public void infoIconShowsTheCurrentTerritoryPanel() {
        MapActivity map = inTerritory1();
        click(map, R.id.info_icon);
        assertTrue(panelOnScreen(map));
    }

    @Test
    public void tapOnTheCurrentTerritoryShowsItsPanel() {
        MapActivity map = inTerritory1();
        tap(map, onScreen(map, (TerritoryEntity) territory(map, 1).getTag()), -15, 15);
        assertTrue(AppHost.runUntil(() -> panelOnScreen(map), WAIT));
    }

    @Test
    public void flagTapCollectsTheTerritoryCoins() {
        MapActivity map = MapWalkTest.onTheMap();
        assertTrue(AppHost.runUntil(() -> flag(map, 1) != null, WAIT));
        AppHost.run(1500);
        int before = coins(map);
        TerritoryEntity ter = (TerritoryEntity) flag(map, 1).getTag();
        // The offset of +40, -4 moves right and up from the flag's anchor onto the flag image.
        tap(map, map.googleMap.getProjection().toScreenLocation(flag(map, 1).getPosition()), 40, -4);
        // At least 25 coins are expected; the check allows more.
        assertTrue(AppHost.runUntil(() -> coins(map) >= before + 25, WAIT));
        int collected = coins(map);

        // A badge the server no longer backs: the collect is refused (notCoinsAvailable) and the balance stays.
        ter = (TerritoryEntity) flag(map, 1).getTag();
        // The local entity is made to claim one income the server does not back. After the refused
        // collect the app sets it to 0 and the balance is unchanged.
        ter.incomesAvailable = 1;
        tap(map, map.googleMap.getProjection().toScreenLocation(flag(map, 1).getPosition()), 40, -4);
        AppHost.run(3000);
        assertEquals(0, ter.incomesAvailable);
        assertEquals(collected, coins(map));
    }

    @Test
    @Config(qualifiers = "de")
    public void panelNumbersKeepTheDecimalCommaWhereTheLocaleUsesOne() {
        MapActivity map = inTerritory1();
        click(map, R.id.info_icon);
        assertTrue(AppHost.runUntil(() -> text(map, R.id.cur_territory_shield).equals("40,0"), WAIT));
    }
}

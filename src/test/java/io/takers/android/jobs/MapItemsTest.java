/*
 * Exercises item use from the map. The power, defense and drop buttons and a long press on an
 * enemy territory each open the items screen, and pick() selects an item by code and returns to
 * the map. The tests then check balances, placement markers, ground overlays and strike
 * animations. Helpers find the pending placement marker, parse displayed numbers, and record views
 * added to the map layout, so a short-lived explosion can still be detected after it is removed.
 * Server calls made as another player set up the items that intercept or stop a strike.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.ui.activities.ItemsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupYesNoActivity;
import start.AppHost;

import static io.takers.android.jobs.MapTerritoryTest.coins;
import static io.takers.android.jobs.MapTerritoryTest.onScreen;
import static io.takers.android.jobs.MapTerritoryTest.territory;
import static io.takers.android.jobs.MapWalkTest.LAT;
import static io.takers.android.jobs.MapWalkTest.LNG;
import static io.takers.android.jobs.MapWalkTest.onTheMap;
import static io.takers.android.jobs.MapWalkTest.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing an item on the map (buttons, long-press) and using it: power, dome, placed items, strikes. */
public class MapItemsTest extends AppTestBase {

    /** Picks the item with the given code on the items screen and follows the result back to the map. */
    static void pick(ItemsActivity items, String code) {
        // The code must be present: if none matches, get(i) runs past the end of the list and
        // throws.
        int i = 0;
        while (!items.items.get(i).itemCode.equals(code)) {
            i++;
        }
        RecyclerView list = items.findViewById(R.id.recycler_view);
        // Scrolled into view first because findViewHolderForAdapterPosition returns only laid-out
        // holders; the 50 ms run lets that layout pass happen.
        list.scrollToPosition(i);
        AppHost.run(50);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        AppHost.top();
        AppHost.run(50);
    }

    static ItemsActivity itemsFrom(MapActivity map, int button) {
        click(map, button);
        return reach(ItemsActivity.class);
    }

    /**
     * The item being placed is the marker tagged with an Intent; territory flags carry a
     * TerritoryEntity tag and are skipped. Null means no placement is pending.
     */
    static Marker placement(MapActivity map) {
        for (Marker marker : map.googleMap.getMarkers()) {
            if (marker.getTag() instanceof Intent) {
                return marker;
            }
        }
        return null;
    }

    static int value(Activity map, int id) {
        // Whitespace is stripped because the display groups thousands with a space, e.g. "1 200"
        // parses as 1200.
        return Integer.parseInt(text(map, id).replaceAll("\\s", ""));
    }

    /** Records the views the app adds to the map layout (an explosion plays briefly, then is removed). */
    static List<View> added(MapActivity map) {
        // The listener appends on add and ignores removals, so a view stays in the list after the
        // app takes it off again. Setting it replaces any listener already on the layout.
        List<View> added = new ArrayList<>();
        ((ViewGroup) map.findViewById(R.id.map_relative_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    static boolean exploded(List<View> added) {
        for (View view : added) {
            // An explosion is recognised as any added view whose background is an
            // AnimationDrawable.
            if (view.getBackground() instanceof AnimationDrawable) {
                return true;
            }
        }
        return false;
    }

    @After
    public void pause() throws Exception {
        new MapWalkTest().pause();
    }

    @Test
    public void walkingIntoAnEnemyMineExplodes() {
        MapActivity map = onTheMap();
        click(map, R.id.button_start_stop);
        AppHost.run(3000);
        List<View> added = added(map);
        long t = System.currentTimeMillis();
        // Each step moves a further 0.000125 degrees of latitude and 0.00043 of longitude from the
        // start, at most 11 fixes (i = 0..10). It stops early once an explosion is recorded, and
        // walk returns the time used for the next fix.
        for (int i = 0; i <= 10 && !exploded(added); i++) {
            t = walk(t, LAT + i * 0.000125, LNG + i * 0.00043);
        }
        // Waits for the explosion in case the last fix has not produced it yet.
        assertTrue(AppHost.runUntil(() -> exploded(added), WAIT));
    }

    @Test
    public void powerItemIsUsedAtOnce() {
        MapActivity map = onTheMap();
        ItemsActivity items = itemsFrom(map, R.id.button_power);
        assertEquals(map.getString(R.string.power_title), text(items, R.id.title));
        pick(items, "mega_power");
        // mega_power takes effect straight from the pick, with no confirmation, leaving 15 gems
        // and 150 energy.
        assertTrue(AppHost.runUntil(() -> value(map, R.id.user_gems) == 15 && value(map, R.id.user_energy) == 150, WAIT));
    }

    @Test
    public void domeIsConfirmedAndDropItemsArePlacedOrCancelled() {
        MapActivity map = onTheMap();
        AppHost.run(3000);
        pick(itemsFrom(map, R.id.button_defense), "dome");
        PopupYesNoActivity yesNo = reach(PopupYesNoActivity.class);
        assertEquals(map.getString(R.string.are_you_sure_you_want_to_buy_the_magnetic_dome), text(yesNo, R.id.title));
        click(yesNo, R.id.button_yes);
        AppHost.top();
        // The dome is paid for only after the yes button, bringing the balance to 600 coins.
        assertTrue(AppHost.runUntil(() -> coins(map) == 600, WAIT));

        pick(itemsFrom(map, R.id.button_drop), "mine");
        // A drop item is not placed at once: a placement marker and one ground overlay appear with
        // the confirm panel, and the X button removes both.
        assertNotNull(placement(map));
        assertEquals(1, map.googleMap.getGroundOverlays().size());
        assertEquals(View.VISIBLE, map.findViewById(R.id.panel_screen_confirm).getVisibility());
        click(map, R.id.button_x);
        assertNull(placement(map));
        assertEquals(0, map.googleMap.getGroundOverlays().size());

        AppHost.run(1000);
        pick(itemsFrom(map, R.id.button_drop), "mine");
        // V confirms the placement: the marker goes and the balance falls by 40 coins to 560.
        click(map, R.id.button_v);
        assertNull(placement(map));
        assertTrue(AppHost.runUntil(() -> coins(map) == 560, WAIT));
    }

    @Test
    public void longPressOnAnEnemyTerritoryFiresAMissile() {
        MapActivity map = onTheMap();
        aimAMissile(map);
        // The strike popup is ready once the distance ends with the kilometre unit and a time is
        // shown.
        assertTrue(AppHost.runUntil(() -> text(map, R.id.target_distance).endsWith(map.getString(R.string.km))
                && !text(map, R.id.time).isEmpty(), WAIT));
        String distance = text(map, R.id.target_distance);
        // The number before the first space is the distance, expected as 0.5 km within 0.001.
        assertEquals("Anna to Eva's territory 5, in km", 0.5, Float.parseFloat(distance.split(" ")[0]), 0.001);
        // Recording starts only now, so views added while aiming cannot count as the explosion.
        List<View> added = added(map);

        click(map, R.id.button_v);
        AppHost.run(3000);
        // Three seconds after firing, the shown distance must differ from the one read before.
        assertTrue(distance + " counts down", !distance.equals(text(map, R.id.target_distance)));
        // The missile's explosion may take up to 15 seconds of simulated time.
        assertTrue(AppHost.runUntil(() -> exploded(added), 15000));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.bomb_popup).getVisibility());
    }

    /** Long-presses Eva's territory 5 and picks the missile: the strike popup shows, armed. */
    static void aimAMissile(MapActivity map) {
        // Eva's squad (3) holds the territories south-west of Anna.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.3553, 4.8627)));
        // Territory polygons load after the camera move, so this wait allows twice the usual
        // timeout.
        assertTrue(AppHost.runUntil(() -> territory(map, 5) != null, 2 * WAIT));
        AppHost.run(1000);
        TerritoryEntity enemy = (TerritoryEntity) territory(map, 5).getTag();
        Point at = onScreen(map, enemy);
        View view = map.getFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        // A down and an up 800 ms apart at the territory's surface point make a long press on the
        // map view; running the host between them lets the long-press timer fire.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        AppHost.run(800);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, at.x, at.y, 0));
        ItemsActivity items = reach(ItemsActivity.class);
        assertEquals(map.getString(R.string.attack_title), text(items, R.id.title));

        pick(items, "missile");
        assertEquals(View.VISIBLE, map.findViewById(R.id.bomb_popup).getVisibility());
    }

    /** The dome explosion of MapActivity (a field the strike shows in place of the bomb explosion). */
    static Object domeExplosion(MapActivity map) throws Exception {
        // Read by reflection through its declared name; setAccessible lets it be read whatever its
        // access modifier.
        Field field = MapActivity.class.getDeclaredField("domeExplosionAnimation");
        field.setAccessible(true);
        return field.get(map);
    }

    static boolean intercepted(List<View> added) {
        for (View view : added) {
            // An interception shows as an added image whose bitmap Robolectric records as created
            // from the anti_rocket2 drawable.
            if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable)
                    ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromResId() == R.drawable.anti_rocket2) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void antiMissileInterceptsAndDomeStopsAMissile() throws Exception {
        MapActivity map = onTheMap();
        String eva = ChatTest.OtherPlayer.signIn("eva", "eva-pass-5");
        // The other player places item 41 near the target territory, and the server must answer
        // with status 200 before the strike is aimed.
        assertEquals(200, server("PUT", "items/41", eva, "{\"dropLocation\":{\"x\":4.862716,\"y\":52.355305}}").getInt("status"));
        aimAMissile(map);
        assertTrue(AppHost.runUntil(() -> !text(map, R.id.time).isEmpty(), WAIT));
        List<View> added = added(map);
        click(map, R.id.button_v);
        assertTrue(AppHost.runUntil(() -> intercepted(added), 15000));
        assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.bomb_popup).getVisibility() == View.INVISIBLE, 15000));
        AppHost.run(6000);
        String anna = AppPreferences.getUserAccessToken();
        // The intercepted strike leaves territory 5's shield at 20 on the server.
        assertEquals(20, server("GET", "territories/5", anna, null).getInt("shield"));

        // The other player then uses item 34; the second strike must show the dome explosion, with
        // no interception, and still leave the shield at 20.
        assertEquals(200, server("PUT", "items/34", eva, "{}").getInt("status"));
        aimAMissile(map);
        assertTrue(AppHost.runUntil(() -> !text(map, R.id.time).isEmpty(), WAIT));
        // Cleared so the interception image from the first strike cannot satisfy the checks for
        // the second.
        added.clear();
        click(map, R.id.button_v);
        Object dome = domeExplosion(map);
        // The dome explosion is matched by identity: an added view whose background is the very
        // object held in that field.
        assertTrue(AppHost.runUntil(() -> added.stream().anyMatch(v -> v.getBackground() == dome), 15000));
        assertTrue(!intercepted(added));
        assertEquals(20, server("GET", "territories/5", anna, null).getInt("shield"));
    }
}

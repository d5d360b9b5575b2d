/*
 * Drives the map screen's location handling through Robolectric's location shadows and asserts
 * what the map shows. Helpers build GPS fixes and NMEA RMC sentences, push them through the shadow
 * LocationManager and move the main looper clock. walk chains a timestamp so each step reports a
 * fix 10 s after the one before. Most tests start from onTheMap, which grants fine location before
 * sign-in. Go is a static flag on MapActivity, so the @After hook clears it by reflection after
 * every test.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.MapActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location on the map screen: permission and providers, following the player, Go and the reports to gis/location. */
public class MapWalkTest extends AppTestBase {

    /** Anna's seed location, west of the Vondelpark, inside territory 1 and away from mines. */
    static final double LAT = 52.359347, LNG = 4.864187;

    /** Anna (squad leader) on the map with the location permission granted and a first fix shown. */
    static MapActivity onTheMap() {
        // Granting before sign-in means the map finds the permission already held, unlike
        // permissionIsAskedThenProvidersAreChecked, which signs in first and sees the request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        AppHost.run(100);
        // The first fix is stamped with the current wall clock; later steps add to that time
        // through walk or their own counters.
        fix(LAT, LNG, System.currentTimeMillis());
        return map;
    }

    static LocationManager locations() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location location(double lat, double lng, long time) {
        // Built as a GPS-provider fix with 5 m accuracy. The wall time comes from the caller,
        // while the elapsed-realtime stamp is taken now, so tests can space fixes 10 s apart in
        // reported time without waiting that long.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** A fused fix; the app asks for one every 5 s, so the clock moves on that long first. */
    static void fix(double lat, double lng, long time) {
        deliver(location(lat, lng, time));
    }

    static void deliver(Location l) {
        // simulateLocation hands the fix to the listeners the app registered; the run that follows
        // gives the app 300 ms to react before the caller asserts.
        shadowOf(locations()).simulateLocation(l);
        AppHost.run(300);
    }

    /** An RMC sentence as a GPS receiver sends it: ddmm.mmmm,N,dddmm.mmmm,E. */
    static void nmea(double lat, double lng) {
        // Degrees are the integer part and minutes are the fraction times 60. For example, LAT
        // 52.359347 gives 52 and 0.359347*60 = 21.5608, written 5221.5608, and LNG 4.864187 gives
        // 00451.8512. The hemisphere letters are fixed as N and E, so inputs must be positive
        // latitudes and longitudes.
        String sentence = String.format(Locale.US, "$GPRMC,120000,A,%02d%07.4f,N,%03d%07.4f,E,0.0,0.0,171226,,", (int) lat,
                (lat - (int) lat) * 60, (int) lng, (lng - (int) lng) * 60);
        shadowOf(locations()).simulateNmeaMessage(sentence, System.currentTimeMillis());
        AppHost.run(50);
    }

    /** NMEA and fused fix at one place, 10 s after the previous step. */
    static long walk(long time, double lat, double lng) {
        // Each step moves the looper clock 5 s, delivers the NMEA sentence, then the fused fix.
        // With t = T the fix is stamped T + 10000, and that value is returned for the next call.
        later(5000);
        nmea(lat, lng);
        fix(lat, lng, time + 10000);
        AppHost.run(500);
        return time + 10000;
    }

    /** Moves the clock on at once (the app asks for fixes every 5 s). */
    static void later(long ms) {
        // idleFor runs every main-looper task that falls due within the interval, so delayed posts
        // fire as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Go is a static switch: a test starts paused, as the app does on a fresh start. */
    @After
    public void pause() throws Exception {
        // The field is static, so setting it to false returns the map to the paused start for the
        // next test in the same class loader.
        Field go = MapActivity.class.getDeclaredField("takeLocationStarted");
        go.setAccessible(true);
        go.set(null, false);
    }

    static String message(Activity map) {
        // A message counts as shown only while the view has a positive layout height; at zero
        // height the helper returns the empty string, whatever text the view still holds.
        return map.findViewById(R.id.message_string).getLayoutParams().height > 0 ? text(map, R.id.message_string) : "";
    }

    @Test
    public void permissionIsAskedThenProvidersAreChecked() {
        // Signs in without granting fine location, so the map asks for it with request code 1 and
        // keeps its layout invisible.
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        AppHost.run(100);
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_relative_layout).getVisibility());

        // Robolectric does not answer the request itself: the test grants the permission on the
        // shadow application and then calls the activity's result callback by hand.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(LAT, LNG, System.currentTimeMillis());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_relative_layout).getVisibility());

        // Turning the GPS provider off and broadcasting PROVIDERS_CHANGED_ACTION makes the map
        // recheck providers and raise the off popup.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppHost.run(100);
        assertEquals(View.VISIBLE, map.findViewById(R.id.gps_off_popup).getVisibility());
        assertEquals(map.getString(R.string.location_required_title), text(map, R.id.gps_popup_title));
        click(map, R.id.button_location_settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

        // Re-enabling the provider and sending the same broadcast must hide the popup again.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppHost.run(100);
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.gps_off_popup).getVisibility());
    }

    @Test
    public void cameraFollowsThePlayerUntilAGesture() {
        MapActivity map = onTheMap();
        // The first fix centres the camera on the player at zoom 17.5 and tilt 30.
        CameraPosition camera = map.googleMap.getCameraPosition();
        assertEquals(LAT, camera.target.latitude, 1e-6);
        assertEquals(17.5f, camera.zoom, 0.01f);
        assertEquals(30f, camera.tilt, 0.01f);
        assertEquals(View.VISIBLE, map.findViewById(R.id.button_start_stop).getVisibility());

        later(5000);
        // 0.001 degrees of latitude is about 111 m north; the camera follows while no gesture has
        // happened.
        fix(LAT + 0.001, LNG, System.currentTimeMillis());
        assertEquals(LAT + 0.001, map.googleMap.getCameraPosition().target.latitude, 1e-6);

        View mapView = map.getFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        // A drag from y 100 to y 300 over 60 ms, sent straight to the map fragment's view, counts
        // as a user gesture.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        AppHost.run(100);
        double panned = map.googleMap.getCameraPosition().target.latitude;
        assertNotEquals(LAT + 0.001, panned, 1e-6);
        assertEquals(View.VISIBLE, map.findViewById(R.id.button_my_location).getVisibility());

        later(5000);
        fix(LAT + 0.002, LNG, System.currentTimeMillis());
        // After the pan, a new fix leaves the target unchanged to within 1e-9 until the
        // my-location button is pressed.
        assertEquals(panned, map.googleMap.getCameraPosition().target.latitude, 1e-9);
        click(map, R.id.button_my_location);
        assertEquals(LAT + 0.002, map.googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void goReportsOnlyFixesThatPassTheGates() {
        MapActivity map = onTheMap();
        // Pressing start switches Go on, so every fix from here is checked before any report.
        click(map, R.id.button_start_stop);
        long t = System.currentTimeMillis();

        later(5000);
        // A fused fix with no NMEA sentence yet leaves the map searching for GPS.
        fix(LAT + 0.0001, LNG, t += 10000);
        assertEquals(map.getString(R.string.searching_for_gps), message(map));

        nmea(LAT + 0.0001, LNG);
        later(5000);
        Location mock = location(LAT + 0.0002, LNG, t += 10000);
        // A fix flagged as mock is refused even with an NMEA sentence before it.
        mock.setMock(true);
        deliver(mock);
        assertEquals(map.getString(R.string.failed_detect_location), message(map));

        later(5000);
        // The NMEA position is 0.005 degrees (about 556 m) north of the fused fix, so the two
        // sources disagree, the fix is refused and the speed stays 0.
        nmea(LAT + 0.005, LNG);
        fix(LAT + 0.0003, LNG, t += 10000);
        assertEquals(map.getString(R.string.failed_detect_location), message(map));
        assertEquals("0", text(map, R.id.user_speed));

        // Two walks 0.0002 degrees (about 22 m) apart, with stamps 10 s apart, give matching NMEA
        // and fused fixes at about 2.2 m/s; these pass and clear the message.
        t = walk(t, LAT + 0.0003, LNG);
        t = walk(t, LAT + 0.0005, LNG);
        assertTrue(AppHost.runUntil(() -> Integer.parseInt(text(map, R.id.user_speed)) > 0, WAIT));
        assertEquals("", message(map));
        // A map refresh the server answers before the report can reach the app after it, with the older distance; the next refresh mends it.
        assertTrue(AppHost.runUntil(() -> Integer.parseInt(text(map, R.id.user_distance)) > 0, 2 * WAIT));
    }

    @Test
    public void closingALoopTakesATerritoryAndSpeedingIsFlagged() {
        MapActivity map = onTheMap();
        click(map, R.id.button_start_stop);
        // Counts polygons before the walk, so a new territory shows up as a larger count.
        int polygons = map.googleMap.getPolygons().size();
        long t = System.currentTimeMillis();
        // The square is about 56 m north by 54 m east (0.0008 degrees of longitude at 52.36° N)
        // and closes by returning to the start; the extra step repeats the start fix.
        t = walk(t, LAT, LNG);
        t = walk(t, LAT + 0.0005, LNG);
        t = walk(t, LAT + 0.0005, LNG + 0.0008);
        t = walk(t, LAT, LNG + 0.0008);
        t = walk(t, LAT, LNG);
        t = walk(t, LAT, LNG);
        // Allows 3 s for the capture reply to arrive and be drawn.
        AppHost.run(3000);
        assertEquals(0, AppPreferences.getShowDefenseTutor());
        assertTrue(map.googleMap.getPolygons().size() > polygons);
        assertTrue("the reply's popMessage shows", text(map, R.id.popup_text).startsWith("You took"));

        // 0.01 degrees north is about 1.1 km in 10 s, around 111 m/s, which the map flags in
        // tamrur_nb.
        t = walk(t, LAT + 0.01, LNG);
        AppHost.run(1500);
        assertEquals(View.VISIBLE, map.findViewById(R.id.tamrur_nb).getVisibility());
        assertEquals("43", text(map, R.id.tamrur_nb));
    }

    @Test
    public void aLoopOverTheMaximumAreaShowsTheOversizeBanner() {
        MapActivity map = onTheMap();
        click(map, R.id.button_start_stop);
        long t = System.currentTimeMillis();
        // Corners 1.3 km by 1.2 km apart, 2 min between fixes (under the speed limit); accurate fixes pass the smoothing almost unchanged.
        double[][] corners = {{LAT, LNG}, {LAT + 0.012, LNG}, {LAT + 0.012, LNG + 0.018}, {LAT, LNG + 0.018}, {LAT, LNG}, {LAT, LNG}};
        // The last corner repeats the start, so the loop closes and one more fix follows. Legs of
        // about 1334 m and 1224 m in 120 s come to about 11.1 and 10.2 m/s.
        for (double[] corner : corners) {
            later(5000);
            nmea(corner[0], corner[1]);
            Location l = location(corner[0], corner[1], t += 120000);
            // Accuracy is 1 m here instead of the 5 m that location() sets.
            l.setAccuracy(1);
            deliver(l);
            AppHost.run(500);
        }
        // The banner can appear some time after the last fix, so the test polls for up to WAIT.
        assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.oversize).getVisibility() == View.VISIBLE, WAIT));
        click(map, R.id.oversize);
        assertEquals(map.getString(R.string.oversize_text), text(map, R.id.info_popup_popup_text));
    }

    @Test
    public void goStopsKeepingTheGpsOnOnceTheMapCloses() {
        MapActivity map = onTheMap();
        click(map, R.id.button_start_stop);
        // The fused updates and the listener that keeps the GPS receiver on for NMEA.
        assertEquals(2, shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Logging out from the settings screen leaves the map; afterwards no GPS listener may
        // remain.
        click(SettingsTest.settings(map), R.id.button_logout);
        reach(LoginActivity.class);
        assertTrue(shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}

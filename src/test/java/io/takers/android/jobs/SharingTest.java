/*
 * Tests for sharing a territory image from its map panel, the invite button in settings, and
 * restoring the sharing screen after the process is ended. installApps registers five handlers for
 * image sends with the package-manager shadow. shareOwnTerritory signs in with location, simulates
 * a GPS fix, and taps a point inside the user's territory until its share button shows, then opens
 * SharingActivity. The shown image is compared with the PNG the local game server serves for
 * territory 1. The FileProvider's cached folders are reset after each test.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.SharingActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingTest extends AppTestBase {

    private static final String[] APPS = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "com.pinterest", "com.google.android.apps.plus"};

    /** Phone with the five apps installed, each taking an image sent to it. */
    private static void installApps() {
        for (String pkg : APPS) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        }
    }

    /**
     * A down and an up at the same point and time make a tap; each event is recycled because
     * obtain takes it from a shared pool.
     */
    private static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.run(50);
    }

    /** anna taps her territory on the map and its panel's share button. */
    private static SharingActivity shareOwnTerritory() {
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.359347);
        here.setLongitude(4.864187);
        here.setTime(System.currentTimeMillis());
        // Feeds the fix to the location manager so the map follows the user to the territory's
        // area.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
        // One-element array so that the callback lambda can hand out the map it receives.
        GoogleMap[] google = new GoogleMap[1];
        fragment.getMapAsync(g -> google[0] = g);
        // getMapAsync may deliver later, so 50 ms lets the callback run before google[0] is read.
        AppHost.run(50);
        // Once the map has loaded, anna taps her territory 1 away from its flag: its panel offers sharing.
        Point inside = google[0].getProjection().toScreenLocation(new LatLng(52.3591, 4.8636));
        // Taps are repeated until the panel's share button shows, since the territory may not be
        // loaded on the map at the first tap.
        assertTrue(AppHost.runUntil(() -> {
            tap(fragment.getView(), inside);
            return map.findViewById(R.id.cur_ter_share).getVisibility() == View.VISIBLE;
        }, WAIT));
        click(map, R.id.cur_ter_share);
        return reach(SharingActivity.class);
    }

    @Test
    public void ownTerritoryIsSharedToEachApp() throws Exception {
        installApps();
        SharingActivity sharing = shareOwnTerritory();
        // Reads the territory's PNG straight from the local game server on HTTP_PORT; the screen
        // must show the same pixels.
        Bitmap served = BitmapFactory.decodeStream(new URL("http://127.0.0.1:"
                + GameServer.HTTP_PORT + "/v1/territories/1/png").openStream());
        Bitmap shown = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertTrue(served.sameAs(shown));

        GridView grid = (GridView) sharing.findViewById(R.id.gridview);
        // labels and packages are parallel: the string resource name each cell shows, and the
        // package its share must target, with null for the first and last entries.
        String[] labels = {"facebook", "twitter", "instagram", "pinterest", "google_plus", "more"};
        String[] packages = {null, "com.twitter.android", "com.instagram.android", "com.pinterest", "com.google.android.apps.plus", null};
        View[] buttons = new View[labels.length];
        Intent[] started = new Intent[labels.length];
        Uri[] streams = new Uri[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Builds each cell through the adapter rather than reading laid-out children, so all
            // six exist even if the grid has not been measured.
            buttons[i] = grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_button);
            assertEquals(sharing.getString(sharing.getResources().getIdentifier(labels[i], "string", sharing.getPackageName())),
                    ((TextView) buttons[i]).getText().toString());
        }
        // Starts at 1: entry 0 is clicked last, because it finishes the screen.
        for (int i = 1; i < labels.length; i++) {
            buttons[i].performClick();
            AppHost.run(50);
            Intent sent = started[i] = AppHost.nextStarted().intent;
            // A send that goes through a chooser is unwrapped, so its inner intent's action and
            // package can be checked.
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(labels[i], Intent.ACTION_SEND, sent.getAction());
            assertEquals(labels[i], packages[i], sent.getPackage());
            streams[i] = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Every target gets the same stream URI as entry 1, so the image is saved once and
            // shared by all.
            assertEquals(labels[i], streams[1], streams[i]);
        }
        // The saved image, as the other apps read it through the app's FileProvider (left open: closing
        // it needs java.io opened to Robolectric).
        assertEquals(sharing.getString(R.string.file_provider), streams[1].getAuthority());
        assertTrue(served.sameAs(BitmapFactory.decodeStream(sharing.getContentResolver().openInputStream(streams[1]))));
        // Back from Pinterest without sharing: the screen stays for another choice.
        shadowOf(sharing).receiveResult(started[3], Activity.RESULT_CANCELED, null);
        assertFalse(sharing.isFinishing());

        buttons[0].performClick();
        // A longer 200 ms run so that this share can finish and show its toast.
        AppHost.run(200);
        assertEquals("Shared by Facebook", ShadowToast.getTextOfLatestToast());
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void settingsFacebookButtonSendsTheAppInvite() {
        Activity settings = SettingsTest.settings(signIn("anna", "anna-pass-1"));
        click(settings, R.id.button_fb_share);
        // The invite dialog logs under this tag; exactly one entry means one invite per click.
        List<ShadowLog.LogItem> invites = ShadowLog.getLogsForTag("AppInviteDialog");
        assertEquals(1, invites.size());
        assertTrue(invites.get(0).msg, invites.get(0).msg.endsWith(": https://link.example/app, preview https://assets.example/images/feature_graphic1200x628.png"));
    }

    @Test
    public void sharingScreenComesBackAfterTheAppWasEndedInTheBackground() throws Exception {
        SharingActivity sharing = shareOwnTerritory();
        Bitmap shown = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.image)).getDrawable()).getBitmap();
        Bundle saved = new Bundle();
        // Captures the saved-state bundle the system would keep before ending the process.
        new Instrumentation().callActivityOnSaveInstanceState(sharing, saved);
        // The system ends the app in the background (its static fields are gone) and later recreates the screen.
        setStatic(SharingActivity.class.getName(), "sharedBitmap", null);
        // setup(saved) runs the new activity through its creation with that bundle, as a recreated
        // screen would be; clearing sharedBitmap first means the image can only come from the
        // bundle.
        SharingActivity again = Robolectric.buildActivity(SharingActivity.class, sharing.getIntent()).setup(saved).get();
        assertTrue(shown.sameAs(((BitmapDrawable) ((ImageView) again.findViewById(R.id.image)).getDrawable()).getBitmap()));
    }

    /** The support library keeps each FileProvider's folders, and here each test has its own. */
    @After
    public void forgetFileProviderFolders() throws Exception {
        // The private static sCache field is set by name to an empty map, so no folders cached by
        // an earlier test are reused.
        setStatic("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
    }
}

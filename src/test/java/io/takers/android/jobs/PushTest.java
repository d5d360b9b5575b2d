/*
 * Tests how the app handles push messages arriving through its Firebase messaging service, and how
 * it registers the device's push token with the game server. Each push is a MESSAGING_EVENT intent
 * carrying badge, vibrate, sound and display flags plus a title and body. The intent is fed to a
 * Robolectric-built service, and then the app host's loop is given time to run. The tests expect a
 * push to vibrate and notify only when App's static currentActivity is cleared, and not when a
 * signed-in screen is live. Token registration is read back through the server's
 * devices/unregister status: 200 while the token is known, 404 once it is gone.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.fcm.MyFirebaseMessagingService;
import io.takers.android.globals.App;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.SettingsActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Default push for tests where only whether it is notified matters; its title and body are the
     * ones the first test checks.
     */
    private static void push() {
        push("bram", "hi anna");
    }

    private static void push(String title, String body) {
        // Vibrate, sound and display are each sent as the string "1", so the service receives a
        // push that asks for all three.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("badge", "3").putExtra("vibrate", "1")
                .putExtra("sound", "1").putExtra("display", "1").putExtra("title", title).putExtra("body", body);
        // startCommand hands the intent to the service as if it had been delivered; the 50 ms on
        // AppHost lets its posted work run before the caller asserts.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        AppHost.run(50);
    }

    /** A fresh process: no screen yet, so each push is notified. */
    private static void freshProcess() throws Exception {
        // Reflection is used because currentActivity is a private static on App; with a static
        // field, set takes a null target, and setting it to null makes App look as if no screen
        // has been shown.
        Field current = App.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(null, null);
    }

    private static NotificationManager notifications() {
        // The host app's system services, whose Robolectric shadows record posted notifications
        // and vibration.
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Vibrator vibrator() {
        return (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void pushVibratesAndNotifiesOpeningTheChatTabsUnlessAScreenIsLive() throws Exception {
        // Clearing the live screen first is what lets this push be notified.
        freshProcess();
        push();
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("bram", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi anna", shown.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent; its saved intent names the activity that tapping the
        // notification would start.
        assertEquals(ChatTabsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cleared so the count after the second push starts from zero; the location permission
        // lets sign-in land on the map.
        notifications().cancelAll();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(signIn("anna", "anna-pass-1") instanceof MapActivity);
        push();
        assertFalse("a live screen: no vibration", shadowOf(vibrator()).isVibrating());
        assertEquals("a live screen: no notification", 0, shadowOf(notifications()).size());
    }

    @Test
    public void pushTokenIsRegisteredAfterSignInAndUnregisteredOnSignOut() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        String anna = ChatTest.OtherPlayer.signIn("anna", "anna-pass-1");
        // Same body shape the app registers, with device type and this device's Firebase token, so
        // the server can match the token.
        String device = "{\"deviceType\":\"android\",\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}";
        // Polls until unregistering returns 200, which proves the app registered the token after
        // sign-in; the poll itself removes it, so the next line registers it again and sign-out
        // has something to remove.
        assertTrue("registered", AppHost.runUntil(() -> unregister(anna, device) == 200, WAIT));
        server("POST", "devices/register", anna, device);

        click(map, R.id.button_settings);
        SettingsActivity settings = reach(SettingsActivity.class);
        click(settings, R.id.button_logout);
        assertTrue(AppHost.runUntil(settings::isFinishing, WAIT));
        // 404 means the token was no longer known, so logging out unregistered it.
        assertEquals("unregistered", 404, unregister(anna, device));
    }

    /**
     * Wraps checked exceptions so the call fits inside the lambda given to runUntil; returns the
     * reply's status field.
     */
    private static int unregister(String token, String device) {
        try {
            return server("POST", "devices/unregister", token, device).getInt("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void eachOfTwoNotificationsOpensTheChatTabs() throws Exception {
        // Clears the live screen again so both pushes become notifications.
        freshProcess();
        push("bram", "hi anna");
        push("chloe", "hello anna");
        // Two pushes with different titles give two notifications; neither replaces the other.
        assertEquals(2, shadowOf(notifications()).size());
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            // Sending the PendingIntent starts its activity; getNextStartedActivity consumes that
            // start, so each pass reads its own.
            shown.contentIntent.send();
            assertEquals(ChatTabsActivity.class.getName(),
                    shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

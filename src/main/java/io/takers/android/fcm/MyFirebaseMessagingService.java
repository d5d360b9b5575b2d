/*
 * Handles incoming Firebase data messages. Empty payloads are ignored. Otherwise the service
 * checks whether a started BaseActivity is in front and updates the launcher badge. Only when no
 * such activity is live does it vibrate, play a sound or post a system notification, as the
 * payload's "vibrate", "sound" and "display" flags ask. showNotification builds that notification
 * from the payload's "title" and "body" and makes tapping it open ChatTabsActivity.
 */
package io.takers.android.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.ui.activities.ChatActivity;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.base.BaseActivity;

import util.logging.Logger;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // A message without data changes nothing, neither the badge nor any notification.
        if (remoteMessage.getData() == null || remoteMessage.getData().size() == 0) {
            return;
        }

        final Activity currentActivity = App.getInstance().getCurrentActivity();

        // This becomes true only when the current activity is a BaseActivity whose started flag is
        // set, and it suppresses vibration, sound and the notification below.
        boolean isLiveActivity = false;
        if (currentActivity != null && currentActivity instanceof BaseActivity) {
            BaseActivity baseActivity = ((BaseActivity) currentActivity);
            if (baseActivity.started) {
                isLiveActivity = true;
            }
        }

        final Map<String, String> data = remoteMessage.getData();
        if (App.isDebugBuild() && currentActivity != null) {
            currentActivity.runOnUiThread(() -> showDebugToast(data));
        }

        Logger.log("MyFirebaseMsgService", "Message data payload: " + data);

        // While ChatActivity is current and live, the badge is cleared instead of set.
        if (App.getInstance().isCurrentActivity(ChatActivity.class) && isLiveActivity) {
            ShortcutBadger.removeCount(this);
        } else {
            // A missing or non-numeric "badge" makes parseInt throw; the catch keeps the old badge
            // and lets the flag checks below still run.
            try {
                ShortcutBadger.applyCount(this, Integer.parseInt(data.get("badge")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each flag counts only when it is exactly "1", so values such as "true" or "yes" leave it
        // off.
        if (data.get("vibrate") != null
                && data.get("vibrate").equals("1") && !isLiveActivity) {
            AppUtils.vibrateDevice();
        }

        if (data.get("sound") != null
                && data.get("sound").equals("1") && !isLiveActivity) {
            AppUtils.playNotificationSound();
        }

        if (data.get("display") != null
                && data.get("display").equals("1") && !isLiveActivity) {
            showNotification(remoteMessage);
        }
    }

    private static void showDebugToast(Map data) {
        AppUtils.showDebugToast("Notification, badge:" + data.get("badge"), Toast.LENGTH_LONG);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, ChatTabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by all these notifications, so each of them opens the chat tabs.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("body");

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_stat_name_large))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending);

        // A new Notification starts with defaults 0, so the system adds no default sound,
        // vibration or lights; those are handled by the flags above.
        Notification notification = new Notification();
        notificationBuilder.setDefaults(notification.defaults);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id is the hash of title plus body, so a repeat of the same text replaces the
            // earlier notification instead of stacking; a null title hashes as the text "null".
            notificationManager.notify((title + message).hashCode(), notificationBuilder.build());
        }
    }
}

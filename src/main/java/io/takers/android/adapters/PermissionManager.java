/*
 * Checks runtime permissions and, when one is missing, asks for the whole set and later reports
 * the outcome through a PermissionCallback. The single instance stores the latest callback. It
 * subscribes to the EventBus only while a request is pending, and a ColumnData event carrying
 * grant results then unregisters it and calls the callback once. The callback gets onResult(2)
 * when nothing had to be asked, onResult(1) when every asked permission was granted, and onDenied
 * otherwise.
 */
package io.takers.android.adapters;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.takers.android.data.ColumnData;
import io.takers.android.globals.AppUtils;

@TargetApi(23)
public class PermissionManager {

    public static final String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    public static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] calendarPermissions = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
    };

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
    };

    private static PermissionManager instance;
    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    private PermissionManager() {
    }

    public boolean checkAndRequest(Activity activity, String[] permissions, boolean triggerRequest, String rationale, PermissionCallback callback) {
        if (!AppUtils.isMarshmallowOrLater()) {
            // Before API 23, permissions are granted at install time, so the callback runs at
            // once.
            callback.onResult(2);
            return true;
        }

        // The loop stops at the first missing permission, and the request then covers the whole
        // array, including any already granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (triggerRequest) {
                    // A single stored callback serves the next result, so a new request replaces
                    // the callback of one still pending.
                    this.callback = callback;
                    // the result arrives through onEvent, so register for it before requesting (request code 4)
                    if (activity.shouldShowRequestPermissionRationale(permission) && rationale != null) {
                        // Registering and requesting happen only when the dialog's listener fires,
                        // so until then no result can arrive.
                        AppUtils.showDialog(activity, null, rationale, null, (DialogInterface dialog, int which) -> {
                                EventBus.getDefault().register(PermissionManager.this);
                                activity.requestPermissions(permissions, 4);
                        });
                    } else {
                        EventBus.getDefault().register(this);
                        activity.requestPermissions(permissions, 4);
                    }
                }
                // With triggerRequest false, the method only returns false and the callback is not
                // called.
                return false;
            }
        }

        callback.onResult(2);
        return true;
    }

    @Subscribe
    public void onEvent(ColumnData data) {
        // Unregistering first means later ColumnData events are ignored until the next request
        // registers again.
        EventBus.getDefault().unregister(this);
        if (PermissionManager.getInstance().allGranted(data.grantResults)) {
            this.callback.onResult(1);
        } else {
            this.callback.onDenied();
        }
    }

    /**
     * An empty array yields true; for [GRANTED, DENIED] the loop stops at the second entry and
     * returns false.
     */
    public boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    public interface PermissionCallback {
        void onResult(int result);
        void onDenied();
    }
}

package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (not served): with() logs the kits it is given for the app.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Initializing " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}

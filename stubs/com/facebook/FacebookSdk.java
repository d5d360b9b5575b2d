package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: initialising only logs, the stand-in needs no
 * application id or network.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize for " + context.getPackageName());
    }
}

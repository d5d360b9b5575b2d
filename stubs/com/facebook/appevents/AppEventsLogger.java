package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: logs the app activation it is told of.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}

package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Fabric's Answers kit (not served): logs each custom event to android.util.Log.
 */
public class Answers extends Kit {
    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}

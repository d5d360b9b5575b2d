/*
 * Static logging front for the app. Each method forwards one message to android.util.Log at debug,
 * info, warning or error level, under the given tag or the fixed default one.
 */
package util.logging;

import android.util.Log;

/**
 * The app's one logger: every caller imports this class. Hands each line on to android.util.Log.
 */
public final class Logger {

    /**
     * Tag for the methods that take only a message.
     */
    private static final String DEFAULT_TAG = "Takers";

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }
}

package cat.ereza.customactivityoncrash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for CustomActivityOnCrash 1.5.0 (its install() needs the library's own R, absent
 * here). install() puts a default uncaught-exception handler in front of the previous one: it
 * logs the crash with the last resumed activity name the app records, then hands the exception on.
 * No error screen is shown.
 */
public class CustomActivityOnCrash {
    private static final String TAG = "CustomActivityOnCrash";

    /** Set by the app each time an activity resumes. */
    public static String lastResumedActivityName;

    private static Class<?> restartActivityClass;
    private static boolean showErrorDetails = true;

    public static void install(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        Log.i(TAG, "Installed for " + context.getPackageName());
    }

    public static void setRestartActivityClass(Class<?> activityClass) {
        restartActivityClass = activityClass;
    }

    public static void setShowErrorDetails(boolean show) {
        showErrorDetails = show;
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            String message = "Crash in " + lastResumedActivityName + " on " + thread.getName()
                    + "; restart activity: " + (restartActivityClass != null ? restartActivityClass.getName() : null);
            if (showErrorDetails) {
                Log.e(TAG, message, throwable);
            } else {
                Log.e(TAG, message + ": " + throwable);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}

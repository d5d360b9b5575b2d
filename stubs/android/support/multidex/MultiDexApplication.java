package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication (multidex 1.0.3). The real one calls
 * MultiDex.install() from attachBaseContext, which throws "MultiDex installation failed" under
 * Robolectric (there is no APK to extract secondary dex files from). On the JVM every class is
 * already on one class path, so this is a plain Application.
 */
public class MultiDexApplication extends Application {
}

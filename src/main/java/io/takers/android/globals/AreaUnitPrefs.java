/*
 * Gives the chosen area unit, read from default shared preferences once when the class loads and
 * defaulting to "acr".
 */
package io.takers.android.globals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AreaUnitPrefs {
    // Read once when the class is loaded
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    /**
     * Read once at class load, which needs App.onCreate to have set the instance; later preference
     * changes are not seen.
     */
    private static String areaUnit = prefs.getString("AREA_UNIT", "acr");

    public static String getAreaUnit() {
        return areaUnit;
    }
}

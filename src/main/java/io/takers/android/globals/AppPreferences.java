package io.takers.android.globals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.takers.android.parseJsonEntities.requestReplyEntities.CountriesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;

/**
 * Settings and session kept in the default shared preferences of the app. Entities are stored as
 * JSON. Token expiries are absolute epoch seconds.
 */
public class AppPreferences {
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * The stored user, read once and then kept, so callers can change its fields and call
     * saveUser.
     */
    private static UserEntity user;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /* Client token */

    public static String getAccessToken() {
        return prefs().getString("ACCESS_TOKEN", "");
    }

    public static void setAccessToken(String token) {
        putString("ACCESS_TOKEN", token);
    }

    public static void setAccessTokenExpiresIn(long epochSeconds) {
        putLong("ACCESS_TOKEN_EXPIRES_IN", epochSeconds);
    }

    /* User session */

    public static String getUserAccessToken() {
        return prefs().getString("USER_ACCESS_TOKEN", "");
    }

    public static void setUserAccessToken(String token) {
        putString("USER_ACCESS_TOKEN", token);
    }

    public static long getUserAccessTokenExpiresIn() {
        return prefs().getLong("USER_ACCESS_TOKEN_EXPIRES_IN", 0);
    }

    public static void setUserAccessTokenExpiresIn(long epochSeconds) {
        putLong("USER_ACCESS_TOKEN_EXPIRES_IN", epochSeconds);
    }

    public static String getUserRefreshToken() {
        return prefs().getString("USER_REFRESH_TOKEN", "");
    }

    public static void setUserRefreshToken(String token) {
        putString("USER_REFRESH_TOKEN", token);
    }

    public static boolean isUserLoggedIn() {
        return !AppUtils.isEmpty(getUserAccessToken());
    }

    public static String getUserId() {
        return prefs().getString("USER_ID", null);
    }

    public static String getUserId2() {
        return getUserId();
    }

    public static void setUserId(String userId) {
        putString("USER_ID", userId);
    }

    /**
     * Removes the tokens, the user id and the user. Settings and tutorial flags stay.
     */
    public static void clearSession() {
        prefs().edit()
                .remove("USER_ACCESS_TOKEN")
                .remove("USER_ACCESS_TOKEN_EXPIRES_IN")
                .remove("USER_REFRESH_TOKEN")
                .remove("USER_SOCIAL_TOKEN")
                .remove("USER_ID")
                .remove("USER")
                .apply();
        user = null;
    }

    /* User */

    /**
     * Null before the first setUser.
     */
    public static UserEntity getUser() {
        if (user == null) {
            user = gson.fromJson(prefs().getString("USER", null), UserEntity.class);
        }
        return user;
    }

    /**
     * With replace true the given user becomes the stored one. With false it is a partial user:
     * its fields are copied into the stored user (UserEntity.copyFrom), which keeps the team,
     * joinTeam and counters the full user holds.
     */
    public static void setUser(UserEntity newUser, boolean replace) {
        if (replace || getUser() == null) {
            user = newUser;
        } else {
            user.copyFrom(newUser);
        }
        saveUser();
    }

    public static void saveUser() {
        putString("USER", gson.toJson(user));
    }

    public static String getUsername() {
        return getUser().username;
    }

    /**
     * Ads are shown unless the stored user is pro or has bought their removal.
     */
    public static boolean shouldShowAds() {
        UserEntity u = getUser();
        return u == null || !(u.pro || "1".equals(u.removeAds) || "true".equals(u.removeAds));
    }

    public static String getAdvertisingId() {
        return prefs().getString("ADVERTISING_ID", "");
    }

    public static void setAdvertisingId(String adId) {
        putString("ADVERTISING_ID", adId);
    }

    /* Stored lists */

    public static ItemsArray getOtherItemsArray() {
        return gson.fromJson(prefs().getString("OTHER_ITEMS", null), ItemsArray.class);
    }

    public static void setOtherItemsArray(ItemsArray items) {
        putString("OTHER_ITEMS", gson.toJson(items));
    }

    public static CountriesArray getCountriesArray() {
        return gson.fromJson(prefs().getString("COUNTRIES", null), CountriesArray.class);
    }

    public static void setCountriesArray(CountriesArray countries) {
        putString("COUNTRIES", gson.toJson(countries));
    }

    /* Settings */

    public static boolean isMusicEnabled() {
        return prefs().getBoolean("MUSIC", true);
    }

    public static void setMusicEnabled(boolean enabled) {
        putBoolean("MUSIC", enabled);
    }

    public static boolean isSoundEffectsEnabled() {
        return prefs().getBoolean("SOUND_EFFECTS", true);
    }

    public static void setSoundEffectsEnabled(boolean enabled) {
        putBoolean("SOUND_EFFECTS", enabled);
    }

    public static boolean isNotificationsEnabled() {
        return prefs().getBoolean("NOTIFICATIONS", true);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        putBoolean("NOTIFICATIONS", enabled);
    }

    public static boolean isOnlineStatusVisible() {
        return prefs().getBoolean("ONLINE_STATUS_VISIBLE", true);
    }

    public static void setOnlineStatusVisible(boolean visible) {
        putBoolean("ONLINE_STATUS_VISIBLE", visible);
    }

    public static boolean isUnitMile() {
        return prefs().getBoolean("UNIT_MILE", false);
    }

    public static void setUnitMile(boolean mile) {
        putBoolean("UNIT_MILE", mile);
    }

    /* Tutorials */

    /**
     * One flag with setShowTutorial: it records that the tutorial was shown, so the tutorial is
     * pending until setShowTutorial(true) runs when it is finished.
     */
    public static boolean isTutorialPending() {
        return !prefs().getBoolean("TUTORIAL_SHOWN", false);
    }

    public static void setShowTutorial(boolean shown) {
        putBoolean("TUTORIAL_SHOWN", shown);
    }

    /**
     * -1 before the defense tutor was offered, then 0, and 1 once it was seen.
     */
    public static int getShowDefenseTutor() {
        return prefs().getInt("DEFENSE_TUTOR", -1);
    }

    public static void setShowDefenseTutor(int state) {
        prefs().edit().putInt("DEFENSE_TUTOR", state).apply();
    }

    public static int getDropCounter() {
        return prefs().getInt("DROP_COUNTER", 0);
    }

    public static void incrementDropCounter() {
        prefs().edit().putInt("DROP_COUNTER", getDropCounter() + 1).apply();
    }

    public static boolean shouldShowGoTutor() {
        return prefs().getBoolean("GO_TUTOR", true);
    }

    public static void setShowGoTutor(boolean show) {
        putBoolean("GO_TUTOR", show);
    }

    public static boolean shouldShowLeaderboardTopicsInfo(String category) {
        return prefs().getBoolean("LEADERBOARD_TOPIC_INFO_" + category, true);
    }

    public static void setLeaderboardTopicsInfoShown(String category) {
        putBoolean("LEADERBOARD_TOPIC_INFO_" + category, false);
    }
}

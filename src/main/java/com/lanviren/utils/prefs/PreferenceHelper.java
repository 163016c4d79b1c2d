/*
 * Reads and writes one private SharedPreferences file through AppActivity.instance, so the
 * activity must already be created.
 */
package com.lanviren.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanviren.utils.system.ScreenMetrics;
import com.hourgames.stormofwar.AppActivity;

/**
 * The game's settings file, the one LocalNotificationService reads the BUILD and COMBAT switches
 * from.
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences() {
        return AppActivity.instance.getSharedPreferences("ageofwarriors_config", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // commit() writes to disk before it returns, so a reader that starts right after, such as
        // the notification service, sees the value; its boolean result is ignored.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    /** The language the player chose, or the device's when none is stored. */
    public static String getLanguage() {
        return getPreferences().getString("KEY_USER_SET_LANGUAGE", ScreenMetrics.getLanguage());
    }
}

/*
 * Wraps the app-wide preference file "dx_preferences", which Util uses for the agent id. It is
 * separate from UserHelper's "dx_user" file, so UserHelper.logout() does not clear it.
 */
package com.nortevio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preference file.
 */
public class SharedPreferenceUtil {
    private static final String NAME = "dx_preferences";

    public static SharedPreferences getSharedPreference(Context context) {
        // The application context is used so that no Activity passed in is held.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // Each save opens its own editor and calls apply(). Memory updates at once, the disk write
        // happens later, and several saves are not atomic together.
        getSharedPreference(context).edit().putBoolean(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        getSharedPreference(context).edit().putInt(key, value).apply();
    }

    public static void saveLong(Context context, String key, long value) {
        getSharedPreference(context).edit().putLong(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        getSharedPreference(context).edit().putString(key, value).apply();
    }
}

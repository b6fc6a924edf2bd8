/*
 * Reads and writes the gesture lock's settings in the app's shared preferences. Every key is
 * suffixed with the trade account, so each account keeps its own pattern, switch, attempt count
 * and cooldown. The pattern is stored as a comma-separated string of cell indexes, which getPwd
 * parses back into the array that CustomLockView compares. SetGestureLockActivity calls savePwd,
 * setPwdStatus and initConfig together when a pattern is set; saveErrorTimes and saveCooldown
 * record failed checks.
 */
package com.dx168.efsmobile.me.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dx168.efsmobile.utils.PreferenceKey;
import com.nortevio.tools.SharedPreferenceUtil;

/**
 * The gesture lock's stored state, per trade account: the pattern (cell indexes 0-8, row by row),
 * whether the lock is on, the attempts left and the start of the 10-minute cooldown.
 */
public class LockUtil {
    private static final String KEY_PWD = "gesturePwd";
    private static final String KEY_PWD_STATUS = "gesturePwdStatus";
    private static final int MAX_ERROR_TIMES = 5;
    private static final long COOLDOWN_MILLIS = 10 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return SharedPreferenceUtil.getSharedPreference(context);
    }

    /**
     * The stored pattern, or null when none is set.
     */
    public static int[] getPwd(Context context, String account) {
        String text = prefs(context).getString(KEY_PWD + account, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // For example, "0,1,2,5" parses to {0,1,2,5}; a part that is not a number throws
        // NumberFormatException.
        String[] parts = text.split(",");
        int[] indexs = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            indexs[i] = Integer.parseInt(parts[i]);
        }
        return indexs;
    }

    public static void savePwd(Context context, String account, int[] indexs) {
        StringBuilder text = new StringBuilder();
        for (int index : indexs) {
            // A comma goes before every index except the first, so {0,1,2,5} becomes "0,1,2,5". An
            // empty array stores an empty string, which getPwd reads back as null.
            text.append(text.length() == 0 ? "" : ",").append(index);
        }
        SharedPreferenceUtil.saveString(context, KEY_PWD + account, text.toString());
    }

    public static void clearPwd(Context context, String account) {
        prefs(context).edit().remove(KEY_PWD + account).apply();
    }

    public static boolean getPwdStatus(Context context, String account) {
        return prefs(context).getBoolean(KEY_PWD_STATUS + account, false);
    }

    public static void setPwdStatus(Context context, String account, boolean status) {
        SharedPreferenceUtil.saveBoolean(context, KEY_PWD_STATUS + account, status);
    }

    public static int getErrorTimes(Context context, String account) {
        // Falls back to MAX_ERROR_TIMES, so an account with no recorded failures starts with all 5
        // attempts.
        return prefs(context).getInt(PreferenceKey.KEY_SET_GESTURE_ERRORTIME + account, MAX_ERROR_TIMES);
    }

    public static void saveErrorTimes(Context context, String account, int times) {
        SharedPreferenceUtil.saveInt(context, PreferenceKey.KEY_SET_GESTURE_ERRORTIME + account, times);
    }

    /**
     * Starts the cooldown at the given time (millis).
     */
    public static void saveCooldown(Context context, String account, long time) {
        SharedPreferenceUtil.saveLong(context, PreferenceKey.KEY_SET_GESTURE_COOLDOWN + account, time);
    }

    /**
     * False while the cooldown started by saveCooldown runs.
     */
    public static boolean canSetLock(Context context, String account) {
        // A missing start reads as 0, so the lock can be set. If the cooldown starts at T, then at
        // T+9 min the difference is 540000 ms, below 600000, and the result is false; from T+10
        // min it is true.
        long start = prefs(context).getLong(PreferenceKey.KEY_SET_GESTURE_COOLDOWN + account, 0L);
        return System.currentTimeMillis() - start >= COOLDOWN_MILLIS;
    }

    /**
     * Back to all attempts and no cooldown.
     */
    public static void initConfig(Context context, String account) {
        // One editor and one apply write both changes together. Removing the cooldown key, rather
        // than storing a value, lets canSetLock fall back to its default of 0.
        prefs(context).edit()
                .putInt(PreferenceKey.KEY_SET_GESTURE_ERRORTIME + account, MAX_ERROR_TIMES)
                .remove(PreferenceKey.KEY_SET_GESTURE_COOLDOWN + account)
                .apply();
    }
}

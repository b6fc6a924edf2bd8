/*
 * Keeps the session in the "dx_user" file: the token, the user serialised as JSON, and flags
 * stored under caller-given keys. The User object is read lazily once and cached; saveUser updates
 * the cache and the file together, and logout drops both. The token is not cached: it is read from
 * preferences on every call, so isLogin() follows putString(TOKEN, ...) at once. Process-wide
 * statics hold screen state that is never stored.
 */
package com.nortevio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nortevio.data.HomePopWindowMessage;
import com.nortevio.data.User;

/**
 * The signed-in user's session, kept in its own preference file. getUser() is never null: before
 * login it is a guest user with empty fields.
 */
public class UserHelper {
    public static final String TOKEN = "token";
    public static final String NEED_SHOW_SIGN = "need_show_sign";
    private static final String KEY_USER = "user";

    /** Time in the background (ms) after which the gesture lock is asked for again. */
    public static final long GESTURE_DURATION = 5 * 60 * 1000;
    /**
     * Kept only in memory, so it resets when the process restarts.
     */
    public static boolean needShowGesture;
    /** Money that may be transferred out, as the holdings screen last read it. */
    public static double enableMoney;
    /** The pop-up message waiting to be shown on the home screen. */
    public static HomePopWindowMessage message;

    private static UserHelper instance;
    private final Context context;
    private final SharedPreferences preferences;
    private User user;

    private UserHelper(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("dx_user", Context.MODE_PRIVATE);
    }

    public static synchronized UserHelper getInstance(Context context) {
        // A new helper is made when the application context changes, so that a fresh Application
        // does not read through the old one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserHelper(context);
        }
        return instance;
    }

    public synchronized User getUser() {
        if (user == null) {
            String json = preferences.getString(KEY_USER, null);
            // With no stored JSON the guest is a plain new User(). It is cached like a real user
            // until saveUser or logout.
            user = json == null ? new User() : new Gson().fromJson(json, User.class);
        }
        return user;
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        // The same cached object is serialised. Callers that change the object returned by
        // getUser() must still call saveUser to persist it.
        preferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public User.Csr getCsr() {
        return getUser().getCsr();
    }

    public String getToken() {
        return preferences.getString(TOKEN, "");
    }

    public boolean isLogin() {
        // Login state rests only on a non-empty token, not on any stored user.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isTradeAccount() {
        return !TextUtils.isEmpty(getUser().getTradeAccount());
    }

    public boolean hasOpenAccount() {
        // Requires both a token and a non-empty trade account on the cached user.
        return isLogin() && isTradeAccount();
    }

    /**
     * Not kept: nothing reads the login password back.
     */
    public void setPassword(String password) {
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void updateUserNickname(String nickname) {
        // Reading, changing and saving are separate synchronized calls, not one atomic step.
        User user = getUser();
        user.setNickname(nickname);
        saveUser(user);
    }

    public void updateUserImage(String imgUrl) {
        User user = getUser();
        user.setImgUrl(imgUrl);
        saveUser(user);
    }

    public synchronized void logout() {
        user = null;
        // clear() removes every key in "dx_user": the token, the user and the flags written
        // through putString and putBoolean.
        preferences.edit().clear().apply();
    }
}

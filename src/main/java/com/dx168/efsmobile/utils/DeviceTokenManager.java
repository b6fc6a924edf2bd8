/*
 * Keeps the latest push token in shared preferences and sends it, together with the ANDROID_ID,
 * package name, server id and app version, to a REST endpoint. saveDeviceToken stores and sends
 * the token. clearUser sends the stored token again so the server sees the current session. Each
 * send is fire and forget.
 */
package com.dx168.efsmobile.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.Domain;
import com.dx168.efsmobile.BuildConfig;
import com.nortevio.data.Result;
import com.nortevio.tools.SharedPreferenceUtil;

import rx.Observer;

/**
 * Registers this device's push client id with the push service. The request carries the session
 * token (added to every REST call), so the device is bound to the signed-in user, or to nobody
 * after a logout.
 */
public class DeviceTokenManager {
    private static final String KEY_DEVICE_TOKEN = "device_token";

    public static void saveDeviceToken(Context context, String deviceToken) {
        // An empty token is neither stored nor sent, so any token stored earlier stays.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        SharedPreferenceUtil.saveString(context, KEY_DEVICE_TOKEN, deviceToken);
        register(context, deviceToken);
    }

    /**
     * Registers the device again after the user has logged out, so it no longer belongs to them.
     */
    public static void clearUser(Context context) {
        String deviceToken = SharedPreferenceUtil.getSharedPreference(context).getString(KEY_DEVICE_TOKEN, null);
        // Nothing is sent until saveDeviceToken has stored a token at least once.
        if (!TextUtils.isEmpty(deviceToken)) {
            register(context, deviceToken);
        }
    }

    private static void register(Context context, String deviceToken) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiFactory.getYgJryApi().saveDeviceToken(deviceToken, deviceId, null, context.getPackageName(),
                Domain.getDOMAIN().serverId, BuildConfig.VERSION_NAME)
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Result result) {
                    }
                });
    }
}

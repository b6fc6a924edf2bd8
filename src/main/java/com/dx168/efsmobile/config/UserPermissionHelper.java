package com.dx168.efsmobile.config;

import android.content.Context;
import android.util.Log;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads which categories the user may see quotes of (GET quote/permissions?token= →
 * {categories:[ids]}) and keeps them in preferences, where QuoteUtil.checkHasPermission reads
 * them.
 */
public class UserPermissionHelper {
    private static final String TAG = "UserPermissionHelper";
    public static final String KEY_PERMITTED_CATEGORIES = "quote_permitted_categories";
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Runs onLoaded on the UI thread once the permissions are loaded and kept; on failure the kept
     * ones stay and onLoaded is not run.
     */
    public static void loadPermissionOfUser(Context context, final Action0 onLoaded) {
        final Context app = context.getApplicationContext();
        final String token = UserHelper.getInstance(app).getToken();
        Observable.fromCallable(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws IOException {
                HttpUrl url = HttpUrl.parse(ServerDomain.get(ServerDomainType.MOBILE_SERVICE)).newBuilder()
                        .addPathSegments("quote/permissions")
                        .addQueryParameter("token", token)
                        .build();
                try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    Set<String> ids = new HashSet<>();
                    for (JsonElement id : JsonParser.parseString(response.body().string())
                            .getAsJsonObject().getAsJsonArray("categories")) {
                        ids.add(id.getAsString());
                    }
                    return ids;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Set<String>>() {
                    @Override
                    public void call(Set<String> ids) {
                        SharedPreferenceUtil.getSharedPreference(app).edit()
                                .putStringSet(KEY_PERMITTED_CATEGORIES, ids).apply();
                        onLoaded.call();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "permissions not loaded: " + e);
                    }
                });
    }
}

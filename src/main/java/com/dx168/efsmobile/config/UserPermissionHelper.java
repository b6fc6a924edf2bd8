/*
 * Fetches the quote categories the user may see, turns the answer into a set of category ids, and
 * stores the set in shared preferences on the main thread. Only after the store does it call back.
 * Any failure, whether in the request or in reading the answer, is logged and leaves the stored
 * set and the callback untouched.
 */
package com.dx168.efsmobile.config;

import android.content.Context;
import android.util.Log;

import com.belromex.library.provider.ApiFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortevio.tools.SharedPreferenceUtil;

import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Loads which categories the user may see quotes of (GET quote/permissions?token= →
 * {categories:[ids]}) and keeps them in preferences, where QuoteUtil.checkHasPermission reads
 * them.
 */
public class UserPermissionHelper {
    private static final String TAG = "UserPermissionHelper";
    public static final String KEY_PERMITTED_CATEGORIES = "quote_permitted_categories";

    /**
     * Runs onLoaded on the UI thread once the permissions are loaded and kept; on failure the kept
     * ones stay and onLoaded is not run.
     */
    public static void loadPermissionOfUser(Context context, final Action0 onLoaded) {
        // The application context is kept so the async chain does not hold an activity.
        final Context app = context.getApplicationContext();
        ApiFactory.getMobileServiceApi().getQuotePermissions()
                .map(new Func1<JsonObject, Set<String>>() {
                    @Override
                    public Set<String> call(JsonObject answer) {
                        // A HashSet drops duplicate ids. An empty array stores an empty set, which
                        // replaces any earlier one.
                        Set<String> ids = new HashSet<>();
                        // If categories is missing or is not an array, this throws inside map. Rx
                        // routes that exception to the error action below.
                        for (JsonElement id : answer.getAsJsonArray("categories")) {
                            ids.add(id.getAsString());
                        }
                        return ids;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Set<String>>() {
                    @Override
                    public void call(Set<String> ids) {
                        // putStringSet replaces the whole stored set. apply() updates the
                        // in-memory preferences at once and writes them to disk later, so readers
                        // inside onLoaded already see the new ids.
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

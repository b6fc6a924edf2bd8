/*
 * Holds the category list in a volatile field, which load fills from preferences on first use and
 * update replaces as a whole. It also keeps a concurrent map of the latest quote per category id.
 * Every lookup goes through load, so lookups work before any sync and see an empty list when
 * nothing was ever saved. update and putSnapshot are package-private and are called by
 * MessageProxy. Lookups scan the list linearly.
 */
package com.nortevio.quotation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The category list the quote server last sent, in the server's order, kept in memory and in
 * preferences so that it is there at the next start before the first sync; and the latest quote
 * of each category (in memory only).
 */
public class CategoryHelper {
    private static final String PREFS = "quotation";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_TIMESTAMP = "categories_timestamp";
    private static final Gson GSON = new Gson();

    private static volatile List<Category> categories;
    private static volatile long timestamp;
    private static final Map<String, Quote> snapshots = new ConcurrentHashMap<>();

    public static Category getCategoryById(Context context, String id) {
        for (Category category : load(context)) {
            if (category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The latest quote received for the category, or null.
     */
    public static Quote getSnapshotById(String id) {
        // ConcurrentHashMap rejects a null key, so a null id is answered with null before the
        // lookup.
        return id == null ? null : snapshots.get(id);
    }

    public static List<Category> getCategoriesByMarket(Context context, String market) {
        List<Category> result = new ArrayList<>();
        for (Category category : load(context)) {
            if (category.market.equals(market)) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * The known categories among the ids, in list order.
     */
    public static List<Category> getCategoryByIds(Context context, Set<String> ids) {
        List<Category> result = new ArrayList<>();
        for (Category category : load(context)) {
            if (ids.contains(category.id)) {
                result.add(category);
            }
        }
        return result;
    }

    public static List<Category> getAllCategories(Context context) {
        // Returns a modifiable copy, so callers may sort or change it without touching the shared
        // list.
        return new ArrayList<>(load(context));
    }

    static long getTimestamp(Context context) {
        // load is called for its side effect: on first use it also reads the saved timestamp,
        // which would otherwise stay 0.
        load(context);
        return timestamp;
    }

    static void update(Context context, long newTimestamp, List<Category> newCategories) {
        // A copy is kept, so later changes to the caller's list don't reach the shared one. Memory
        // is set before the preferences write, which apply finishes in the background.
        categories = Collections.unmodifiableList(new ArrayList<>(newCategories));
        timestamp = newTimestamp;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CATEGORIES, GSON.toJson(newCategories))
                .putLong(KEY_TIMESTAMP, newTimestamp)
                .apply();
    }

    static void putSnapshot(Quote quote) {
        snapshots.put(quote.getSid(), quote);
    }

    private static List<Category> load(Context context) {
        List<Category> loaded = categories;
        if (loaded == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // "[]" is read when nothing was saved, giving an empty list rather than null.
            List<Category> saved = GSON.fromJson(prefs.getString(KEY_CATEGORIES, "[]"),
                    new TypeToken<List<Category>>() {
                    }.getType());
            timestamp = prefs.getLong(KEY_TIMESTAMP, 0);
            loaded = categories = Collections.unmodifiableList(saved);
        }
        return loaded;
    }
}

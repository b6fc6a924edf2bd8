/*
 * Static helpers for the Quotation tab. The custom list is a comma-joined string of category ids
 * in preferences, read by getCustomQuoteCategoryIds and rewritten only through saveCustomIds,
 * which also posts CustomQuoteChangeEvent so listeners reload. Ids are resolved through
 * CategoryHelper, whose full category list also fixes the sort order that byListOrder gives
 * markets and quotes. Permission checks use a string set stored under UserPermissionHelper's key;
 * a missing set counts as everything permitted.
 */
package com.dx168.efsmobile.quote;

import android.content.Context;
import android.text.TextUtils;

import com.dx168.efsmobile.config.UserPermissionHelper;
import com.dx168.efsmobile.home.HomeEvent;
import com.dx168.efsmobile.utils.PreferenceKey;
import com.google.common.base.Optional;
import com.nortevio.chart.model.LineType;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BigDecimalUtil;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Price formatting, the user's custom quote list (at most {@value #MAX_CUSTOM} category ids,
 * kept in preferences) and the grouping of categories by market for the Quotation tab.
 */
public class QuoteUtil {
    static final int MAX_CUSTOM = 9;
    private static final String NO_VALUE = "--";

    /**
     * The value rounded half up to the digits, e.g. format(1234.5, 2) = "1234.50".
     */
    public static String format(double value, int decimalDigits) {
        return BigDecimalUtil.format(value, decimalDigits);
    }

    /**
     * As format, but "--" for 0 (no value yet).
     */
    public static String formatWithDefault(double value, int decimalDigits) {
        // Zero is taken to mean no data, so a real value of 0 also shows as "--".
        return value == 0 ? NO_VALUE : format(value, decimalDigits);
    }

    /**
     * A total volume in 万 (10^4) or 亿 (10^8) with 2 decimals once it reaches them; "--" for 0.
     */
    public static String formatTotalVolume(double value, int decimalDigits) {
        // For example, 123456789 gives "1.23亿", 56789 gives "5.68万" and 999 keeps decimalDigits.
        // The threshold is checked before rounding, so 99999999 gives "10000.00万". Negative values
        // use the same thresholds through Math.abs.
        if (value == 0) {
            return NO_VALUE;
        } else if (Math.abs(value) >= 1e8) {
            return format(value / 1e8, 2) + "亿";
        } else if (Math.abs(value) >= 1e4) {
            return format(value / 1e4, 2) + "万";
        }
        return format(value, decimalDigits);
    }

    /**
     * The stored custom category ids, in the order they were added; empty when none.
     */
    public static String[] getCustomQuoteCategoryIds(Context context) {
        String saved = SharedPreferenceUtil.getSharedPreference(context)
                .getString(PreferenceKey.KEY_USER_SELECTED_QUOTE_CATEGORIES, "");
        // An empty stored string gives an empty array rather than split's one-element array
        // holding "".
        return TextUtils.isEmpty(saved) ? new String[0] : saved.split(",");
    }

    /**
     * The custom categories that are known, in the order they were added.
     */
    public static List<Category> getCustomCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        for (String id : getCustomQuoteCategoryIds(context)) {
            Category category = CategoryHelper.getCategoryById(context, id);
            // Ids with no known category are skipped, and the result is capped at MAX_CUSTOM even
            // if more ids are stored.
            if (category != null && categories.size() < MAX_CUSTOM) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Adds the category to the custom list unless it is there or the list is full.
     */
    public static void saveSelectedCategory(Context context, Category category) {
        List<String> ids = new ArrayList<>(Arrays.asList(getCustomQuoteCategoryIds(context)));
        // A duplicate, or an addition to a full list, is dropped without a save or an event.
        if (!ids.contains(category.id) && ids.size() < MAX_CUSTOM) {
            ids.add(category.id);
            saveCustomIds(context, ids);
        }
    }

    public static void removeSelectedCategory(Context context, Category category) {
        List<String> ids = new ArrayList<>(Arrays.asList(getCustomQuoteCategoryIds(context)));
        // Only an actual removal writes and posts an event. remove(Object) drops the first match,
        // and saveSelectedCategory never stores a duplicate.
        if (ids.remove(category.id)) {
            saveCustomIds(context, ids);
        }
    }

    /**
     * Drops the custom ids whose category is no longer listed (the list depends on the user).
     */
    public static void syncCustomCategory(Context context) {
        List<String> ids = new ArrayList<>();
        for (Category category : getCustomCategories(context)) {
            ids.add(category.id);
        }
        // The lengths differ exactly when getCustomCategories dropped an id, whether unknown or
        // beyond the cap, so an unchanged list causes no write and no event.
        if (ids.size() != getCustomQuoteCategoryIds(context).length) {
            saveCustomIds(context, ids);
        }
    }

    private static void saveCustomIds(Context context, List<String> ids) {
        SharedPreferenceUtil.saveString(context, PreferenceKey.KEY_USER_SELECTED_QUOTE_CATEGORIES,
                TextUtils.join(",", ids));
        BusProvider.getInstance().post(new HomeEvent.CustomQuoteChangeEvent());
    }

    /**
     * True when the category is listed and, once the user's permissions are loaded, permitted.
     */
    public static boolean checkHasPermission(Context context, String categoryId) {
        if (CategoryHelper.getCategoryById(context, categoryId) == null) {
            return false;
        }
        Set<String> permitted = SharedPreferenceUtil.getSharedPreference(context)
                .getStringSet(UserPermissionHelper.KEY_PERMITTED_CATEGORIES, null);
        // A null set means permissions are not loaded yet, and every listed category passes.
        return permitted == null || permitted.contains(categoryId);
    }

    /**
     * The permitted categories grouped by market, markets and categories in list order.
     */
    public static Map<String, List<Category>> filterByPermissionAndGroup(Context context, List<Category> categories) {
        // LinkedHashMap keeps the markets in the order their first permitted category appears.
        Map<String, List<Category>> grouped = new LinkedHashMap<>();
        for (Category category : categories) {
            if (checkHasPermission(context, category.id)) {
                List<Category> market = grouped.get(category.market);
                if (market == null) {
                    grouped.put(category.market, market = new ArrayList<>());
                }
                market.add(category);
            }
        }
        return grouped;
    }

    /**
     * The first category of each market, in the order of the markets in the category list.
     */
    public static List<Category> pickSortedMarket(Context context, Map<String, List<Category>> grouped) {
        List<Category> markets = new ArrayList<>();
        for (List<Category> categories : grouped.values()) {
            // No group is empty, because a group is created only when a category is added to it.
            markets.add(categories.get(0));
        }
        // Sorting these first entries ranks each market by the list position of its first
        // permitted category.
        Collections.sort(markets, byListOrder(context));
        return markets;
    }

    /**
     * The latest quote of each category (or one with no price yet), in category list order.
     */
    public static ArrayList<Quote> convertToQuoteAndSort(Context context, List<Category> categories) {
        List<Category> sorted = new ArrayList<>(categories);
        Collections.sort(sorted, byListOrder(context));
        ArrayList<Quote> quotes = new ArrayList<>();
        for (Category category : sorted) {
            Quote quote = CategoryHelper.getSnapshotById(category.id);
            // A category with no snapshot gets a Quote built from the category, so the result has
            // one entry per category.
            quotes.add(quote != null ? quote : Quote.build(category));
        }
        return quotes;
    }

    /**
     * The chart line type a Qiankun signal is for, when its period is one.
     */
    public static Optional<String> getLineTypeFrom(Qiankun qiankun) {
        for (LineType lineType : LineType.values()) {
            // A null period matches nothing, because equals is called on the LineType value.
            if (lineType.value.equals(qiankun.period)) {
                return Optional.of(lineType.value);
            }
        }
        return Optional.absent();
    }

    private static Comparator<Category> byListOrder(Context context) {
        // The full list is read once when the comparator is built, not once per comparison.
        final List<String> order = new ArrayList<>();
        for (Category category : CategoryHelper.getAllCategories(context)) {
            order.add(category.id);
        }
        return new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                // An id missing from the list has indexOf -1 and sorts before all listed ones.
                // indexOf scans the list, so each comparison costs up to the list's length.
                return order.indexOf(a.id) - order.indexOf(b.id);
            }
        };
    }
}

/*
 * Saves an index's integer parameters as comma-separated text in a private preferences file and
 * reads them back into an array. Both sides build the same key from the category, the line type's
 * wire name and the index name.
 */
package com.nortevio.chart.util;

import android.content.Context;

import com.nortevio.chart.model.LineType;

/**
 * The index settings confirmed by the user, kept per category, line type and index.
 */
public class PreferencesUtil {
    private static final String PREFERENCES = "chart_index_setting";

    public static void setIndexSetting(Context context, String categoryId, LineType lineType, String index, int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            // {12, 26, 9} is saved as "12,26,9"; an empty array saves empty text, which
            // getIndexSetting returns as null.
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        // apply writes to disk in the background, but the in-memory value is visible to
        // getIndexSetting at once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key(categoryId, lineType, index), text.toString()).apply();
    }

    /**
     * Null when nothing was saved.
     */
    public static int[] getIndexSetting(Context context, String categoryId, LineType lineType, String index) {
        String text = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(key(categoryId, lineType, index), null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not an integer makes parseInt throw NumberFormatException.
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private static String key(String categoryId, LineType lineType, String index) {
        // Category "au", k1d and index "MACD" give the key "au_k1d_MACD".
        return categoryId + "_" + lineType.value + "_" + index;
    }
}

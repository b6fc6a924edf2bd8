/*
 * Static helpers called from the activity's save and restore hooks. They read and write its
 * category, quote and lineType fields directly under three fixed keys. Restore copies all three
 * only when the category key is present, so a bundle not written by saveInstanceState leaves the
 * fields as they were.
 */
package com.dx168.efsmobile.quote;

import android.os.Bundle;

/**
 * Saves and restores the category, quote and line type of a QuoteDetailActivity.
 */
public class QuoteDetailActivityState {
    private static final String KEY_CATEGORY = "state_category";
    private static final String KEY_QUOTE = "state_quote";
    private static final String KEY_LINE_TYPE = "state_line_type";

    public static void saveInstanceState(QuoteDetailActivity activity, Bundle outState) {
        outState.putParcelable(KEY_CATEGORY, activity.category);
        outState.putParcelable(KEY_QUOTE, activity.quote);
        outState.putString(KEY_LINE_TYPE, activity.lineType);
    }

    public static void restoreInstanceState(QuoteDetailActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_CATEGORY)) {
            activity.category = savedInstanceState.getParcelable(KEY_CATEGORY);
            activity.quote = savedInstanceState.getParcelable(KEY_QUOTE);
            activity.lineType = savedInstanceState.getString(KEY_LINE_TYPE);
        }
    }
}

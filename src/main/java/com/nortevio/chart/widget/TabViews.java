/*
 * Creates the text tabs of a row and switches their selected look. add always leaves a new tab
 * unselected, so a row's current tab is set afterwards through select.
 */
package com.nortevio.chart.widget;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.chart.config.ThemeConfig;

/**
 * The text tabs of the chart's tab rows.
 */
class TabViews {
    static TextView add(ViewGroup parent, String label, Object tag, View.OnClickListener listener) {
        TextView tab = new TextView(parent.getContext());
        // Converts ten dp of side padding to pixels, truncated: density 2.0 gives 20 px and
        // density 1.5 gives 15 px.
        int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tab.setText(label);
        // The tag is stored on the view, where the shared click listener can read it back with
        // getTag().
        tab.setTag(tag);
        tab.setOnClickListener(listener);
        parent.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        select(tab, false);
        return tab;
    }

    static void select(TextView tab, boolean selected) {
        // Colors are read from the current theme on every call, so a theme change shows on a tab
        // the next time it is selected or deselected.
        ThemeConfig.Kline theme = ThemeConfig.themeConfig.kline;
        tab.setSelected(selected);
        tab.setTextColor(selected ? theme.tab_selected_color : theme.tab_color);
    }
}

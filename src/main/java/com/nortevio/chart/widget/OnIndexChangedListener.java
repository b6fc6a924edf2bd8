/*
 * Callbacks for a switch between index tabs and for a change to one index's settings.
 */
package com.nortevio.chart.widget;

public interface OnIndexChangedListener {
    void onIndexSwitched(String pre, String currentIndex);

    void onIndexSettingChanged(String index);
}

/*
 * Callbacks the setting panel fires on confirm and cancel, passing the panel itself.
 */
package com.nortevio.chart.adapter;

public interface IndexSettingObserver {
    void onConfirmClicked(IndexSettingBaseAdapter indexSettingAdapter);

    void onCancelClicked(IndexSettingBaseAdapter indexSettingAdapter);
}

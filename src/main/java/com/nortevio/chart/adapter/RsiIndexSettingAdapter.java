/*
 * Binds a two-value settings panel for the index named "RSI". Two seek bars write their upper
 * values into two text views, and confirm parses those texts into the shared IndexConfig before
 * notifying the inherited listener. Init, cancel and reset push stored or default values back into
 * both the texts and the bars.
 */
package com.nortevio.chart.adapter;

import android.content.Context;
import android.widget.TextView;

import com.nortevio.chart.R;
import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.index.IndexConfig;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.rangeseekbar.RangeSeekBar;

public class RsiIndexSettingAdapter extends IndexSettingBaseAdapter {
    /**
     * Slots 0 and 1 match positions 0 and 1 of the config array.
     */
    TextView indexValue0;
    TextView indexValue1;

    RangeSeekBar<Integer> indexSetter0;
    RangeSeekBar<Integer> indexSetter1;

    public RsiIndexSettingAdapter(Context context) {
        super(context, "RSI");
    }

    @Override
    protected void init() {
        // Views must be resolved before initIndexSetters and the first
        // updateIndexValuesFromConfig, both of which use these fields.
        indexValue0 = (TextView) indexSettingView.findViewById(R.id.tv_index_value_0);
        indexValue1 = (TextView) indexSettingView.findViewById(R.id.tv_index_value_1);

        indexSetter0 = (RangeSeekBar) indexSettingView.findViewById(R.id.sb_setter_0);
        indexSetter1 = (RangeSeekBar) indexSettingView.findViewById(R.id.sb_setter_1);
        initIndexSetters();

        // Nothing reaches IndexConfig until confirm; cancel reloads the stored pair and drops
        // unsaved drags.
        registerObserver(new IndexSettingObserver() {
            @Override
            public void onConfirmClicked(IndexSettingBaseAdapter indexSettingAdapter) {
                // 宏参数设置
                IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
                // The texts "14" and "6" are stored as {14, 6}, in slot order.
                indexConfig.setIndexValues(new int[]{
                        Integer.parseInt(indexValue0.getText().toString()),
                        Integer.parseInt(indexValue1.getText().toString())
                });

                // 发出指标设置修改事件
                if (onIndexSettingChangedListener != null) {
                    // Notification follows the write, so listeners read the new pair.
                    onIndexSettingChangedListener.onIndexSettingChanged(indexName);
                }
            }

            @Override
            public void onCancelClicked(IndexSettingBaseAdapter indexSettingAdapter) {
                updateIndexValuesFromConfig();
            }
        });

        // This initial load runs only after the listeners and observer are registered.
        updateIndexValuesFromConfig();

        setupStyle();
    }

    private void setupStyle() {
        ThemeConfig.IndexSetting settingConfig = ThemeConfig.themeConfig.indexSetting;

        indexValue0.setTextColor(settingConfig.setting_value_color);
        indexValue1.setTextColor(settingConfig.setting_value_color);

        ((TextView)indexSettingView.findViewById(R.id.index_label_0)).setTextColor(settingConfig.setting_name_color);
        ((TextView)indexSettingView.findViewById(R.id.index_label_1)).setTextColor(settingConfig.setting_name_color);

        indexSetter0.setSeekBarLineColor(settingConfig.seek_bar_line_color);
        indexSetter1.setSeekBarLineColor(settingConfig.seek_bar_line_color);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.widget_index_setting_rsi;
    }

    private void initIndexSetters() {
        // Only maxValue is copied, as text; for example, dragging to 14 shows "14".
        indexSetter0.setNotifyWhileDragging(true);
        indexSetter0.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> indexValue0.setText(String.valueOf(maxValue)));

        indexSetter1.setNotifyWhileDragging(true);
        indexSetter1.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> indexValue1.setText(String.valueOf(maxValue)));
    }

    @Override
    protected void resetIndexSetting() {
        // Shows the defaults without storing them; the config changes only on confirm.
        IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
        int[] indexValues = indexConfig.getDefaultIndexValues();
        updateIndexSettingView(indexValues);
    }

    /**
     * Needs at least two entries, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void updateIndexSettingView(int[] indexValues) {
        indexValue0.setText(String.valueOf(indexValues[0]));
        indexValue1.setText(String.valueOf(indexValues[1]));

        indexSetter0.setSelectedMaxValue(indexValues[0]);
        indexSetter1.setSelectedMaxValue(indexValues[1]);
    }

    @Override
    public void updateIndexValuesFromConfig() {
        // Called at init and on cancel.
        IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
        int[] indexValues = indexConfig.getIndexValues();
        updateIndexSettingView(indexValues);
    }

}

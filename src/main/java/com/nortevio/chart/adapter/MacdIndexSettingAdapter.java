/*
 * Binds a three-value settings panel for the index named "MACD". Each of three range seek bars
 * writes its upper thumb value into a paired text view, and the confirm handler parses those text
 * views into the shared IndexConfig. Values also flow the other way: on init, cancel and reset,
 * stored or default values from IndexFactory are pushed into both the text views and the bars. All
 * view lookups go through the inherited indexSettingView, so it must be set before init runs.
 */
package com.nortevio.chart.adapter;

import android.content.Context;
import android.widget.TextView;

import com.nortevio.chart.R;
import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.index.IndexConfig;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.rangeseekbar.RangeSeekBar;

public class MacdIndexSettingAdapter extends IndexSettingBaseAdapter {

    private static final String TAG = "MacdIndexSettingAdapter";

    /**
     * Slots 0, 1 and 2 match positions 0, 1 and 2 of the int array kept in IndexConfig, and these
     * texts are what confirm reads back.
     */
    TextView indexValue0;
    TextView indexValue1;
    TextView indexValue2;

    /**
     * Only each bar's selected maximum is used; the minimum passed to the listener is ignored.
     */
    RangeSeekBar<Integer> indexSetter0;
    RangeSeekBar<Integer> indexSetter1;
    RangeSeekBar<Integer> indexSetter2;

    public MacdIndexSettingAdapter(Context context) {
        super(context, "MACD");
    }

    @Override
    protected void init() {
        // The fields are looked up before initIndexSetters and updateIndexValuesFromConfig, since
        // both dereference them and would fail on null.
        indexValue0 = (TextView) indexSettingView.findViewById(R.id.tv_index_value_0);
        indexValue1 = (TextView) indexSettingView.findViewById(R.id.tv_index_value_1);
        indexValue2 = (TextView) indexSettingView.findViewById(R.id.tv_index_value_2);

        indexSetter0 = (RangeSeekBar) indexSettingView.findViewById(R.id.sb_setter_0);
        indexSetter1 = (RangeSeekBar) indexSettingView.findViewById(R.id.sb_setter_1);
        indexSetter2 = (RangeSeekBar) indexSettingView.findViewById(R.id.sb_setter_2);
        initIndexSetters();

        // Confirm is the only path in this class that writes to IndexConfig, and cancel throws
        // away edits by reloading the stored values.
        registerObserver(new IndexSettingObserver() {
            @Override
            public void onConfirmClicked(IndexSettingBaseAdapter indexSettingAdapter) {
                // 宏参数设置
                IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
                // Array order follows the slots: texts "5", "20" and "7" become {5, 20, 7}, and
                // updateIndexSettingView reads them back by the same positions.
                indexConfig.setIndexValues(new int[]{
                        Integer.parseInt(indexValue0.getText().toString()),
                        Integer.parseInt(indexValue1.getText().toString()),
                        Integer.parseInt(indexValue2.getText().toString())
                });

                // 发出指标设置修改事件
                if (onIndexSettingChangedListener != null) {
                    // The listener fires only after the config holds the new values, so a receiver
                    // that reads IndexConfig sees the update.
                    onIndexSettingChangedListener.onIndexSettingChanged(indexName);
                }
            }

            @Override
            public void onCancelClicked(IndexSettingBaseAdapter indexSettingAdapter) {
                updateIndexValuesFromConfig();
            }
        });

        // The first fill runs after the seek bar listeners are attached.
        updateIndexValuesFromConfig();

        setupStyle();
    }

    private void setupStyle() {
        ThemeConfig.IndexSetting settingConfig = ThemeConfig.themeConfig.indexSetting;

        indexValue0.setTextColor(settingConfig.setting_value_color);
        indexValue1.setTextColor(settingConfig.setting_value_color);
        indexValue2.setTextColor(settingConfig.setting_value_color);

        ((TextView)indexSettingView.findViewById(R.id.index_label_0)).setTextColor(settingConfig.setting_name_color);
        ((TextView)indexSettingView.findViewById(R.id.index_label_1)).setTextColor(settingConfig.setting_name_color);
        ((TextView)indexSettingView.findViewById(R.id.index_label_2)).setTextColor(settingConfig.setting_name_color);

        indexSetter0.setSeekBarLineColor(settingConfig.seek_bar_line_color);
        indexSetter1.setSeekBarLineColor(settingConfig.seek_bar_line_color);
        indexSetter2.setSeekBarLineColor(settingConfig.seek_bar_line_color);
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain every id that init and setupStyle look up.
        return R.layout.widget_index_setting_macd;
    }

    private void initIndexSetters() {
        // Each listener writes the upper value as a decimal string into its paired text; for
        // example, maxValue 26 gives "26", which confirm later parses back to 26.
        indexSetter0.setNotifyWhileDragging(true);
        indexSetter0.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> indexValue0.setText(String.valueOf(maxValue)));

        indexSetter1.setNotifyWhileDragging(true);
        indexSetter1.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> indexValue1.setText(String.valueOf(maxValue)));

        indexSetter2.setNotifyWhileDragging(true);
        indexSetter2.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> indexValue2.setText(String.valueOf(maxValue)));
    }

    @Override
    protected void resetIndexSetting() {
        // Reset changes only the view; the config keeps its stored values until confirm saves what
        // is shown.
        IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
        int[] indexValues = indexConfig.getDefaultIndexValues();
        updateIndexSettingView(indexValues);
    }

    /**
     * indexValues needs at least three entries, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void updateIndexSettingView(int[] indexValues) {
        indexValue0.setText(String.valueOf(indexValues[0]));
        indexValue1.setText(String.valueOf(indexValues[1]));
        indexValue2.setText(String.valueOf(indexValues[2]));

        // Text and bar are set from the same array slot, which keeps the two in step.
        indexSetter0.setSelectedMaxValue(indexValues[0]);
        indexSetter1.setSelectedMaxValue(indexValues[1]);
        indexSetter2.setSelectedMaxValue(indexValues[2]);
    }

    @Override
    public void updateIndexValuesFromConfig() {
        // Used at init and on cancel to show the values currently stored for this index.
        IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
        int[] indexValues = indexConfig.getIndexValues();
        updateIndexSettingView(indexValues);
    }

}

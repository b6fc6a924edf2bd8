/*
 * One static instance groups the chart colours into two nested holders. The fields are public and
 * mutable, so a change to themeConfig reaches every chart that reads it afterwards, such as
 * HomeChartFragment's view setup.
 */
package com.nortevio.chart.config;

import com.nortevio.chart.R;

/**
 * The chart's colours and images (a dark theme).
 */
public class ThemeConfig {
    public static final ThemeConfig themeConfig = new ThemeConfig();

    public final Kline kline = new Kline();
    public final IndexSetting indexSetting = new IndexSetting();

    /**
     * Colours are Android ARGB ints: the top byte is alpha, so 0xff is opaque and
     * net_remind_background's 0xe6 is partly translucent.
     */
    public static class Kline {
        public int background = 0xff161b24;
        public int grid_color = 0xff3a3f48;
        public int border_color = 0xff3a3f48;
        public int high_light_color = 0xffe0e0e0;
        public int bottom_axis_label_color = 0xff8a93a3;
        public int bottom_axis_line_color = 0xff3a3f48;
        public int left_axis_label_color = 0xff8a93a3;
        public int volume_line_color = 0xffe8a33d;
        public int price_line_color = 0xff5b9bf5;
        public int avg_line_color = 0xfff5c242;
        public int up_color = 0xffe5453a;
        public int down_color = 0xff1aa260;
        public int tab_color = 0xff8a93a3;
        public int tab_selected_color = 0xffe8a33d;
        public int[] index_colors = {0xffe0e0e0, 0xfff5c242, 0xffd65ce8};
        public int net_remind_background = 0xe6161b24;
        /**
         * These two are drawable resource ids, not colours.
         */
        public int net_remind_image = R.drawable.chart_net_remind;
        public int to_landscape_drawable = R.drawable.chart_to_landscape;
        public boolean is_line_type_top = true;
    }

    public static class IndexSetting {
        /**
         * As with net_remind_background, the top byte 0xf2 makes this panel slightly translucent.
         */
        public int background = 0xf2222a36;
        public int setting_value_color = 0xffe8a33d;
        public int setting_name_color = 0xffd0d4da;
        public int seek_bar_line_color = 0xff2f7fe0;
    }
}

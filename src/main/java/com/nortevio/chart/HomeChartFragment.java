/*
 * Fragment that draws one category's intraday average line. updateChart receives each loaded
 * result and turns the provider's data into chart data. This class itself only inflates the layout
 * and styles the chart from the theme. start forwards to the base update, and stop is made public.
 * The builder sets the category, bond category and decimal digits before the fragment is attached.
 */
package com.nortevio.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.model.AvgLineChartData;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QueryType;
import com.nortevio.chart.model.QuoteDataList;
import com.nortevio.chart.util.ChartUtil;
import com.nortevio.chart.view.AvgChartView;

/**
 * The small intraday chart of the trade and live screens. The host starts it for a category when
 * it shows it and stops it when it hides it; while started it keeps fetching the day's series.
 */
public class HomeChartFragment extends ChartFragmentBase {
    private AvgChartView avgChartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.chart_module_fragment_home_chart, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.chart_module_progress_bar);
        ThemeConfig.Kline config = ThemeConfig.themeConfig.kline;
        avgChartView = (AvgChartView) view.findViewById(R.id.chart_module_chart_view);
        avgChartView.setBackgroundColor(config.background);
        avgChartView.setGridColor(config.grid_color);
        avgChartView.setBorderColor(config.border_color);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that an updateChart arriving after the view is gone returns early instead of
        // touching a dead view.
        avgChartView = null;
    }

    public void start(String categoryId, String bondCategory, int decimalDigits) {
        update(categoryId, bondCategory, decimalDigits);
    }

    /**
     * Public, as the hosts in other packages stop the chart when they hide it.
     */
    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected void updateChart(String categoryId, LineType lineType, QueryType queryType, QuoteDataList quoteDataList, boolean hasExtraData) {
        // Drops results for another category, such as one fetched before the category changed,
        // results for another line type, and any result that arrives with no view.
        if (avgChartView == null || !categoryId.equals(this.categoryId) || lineType != LineType.avg) {
            return;
        }
        // Draws from the shared provider for the category, not from the quoteDataList argument.
        QuoteDataProvider provider = QuoteDataProviderFactory.getDataProvider(categoryId, LineType.avg);
        if (!provider.isDataInitial()) {
            // While the provider has no data yet, a NORMAL query clears the chart; any other query
            // type leaves the current drawing in place.
            if (queryType == QueryType.NORMAL) {
                avgChartView.clear();
            }
            return;
        }
        // New chart data is built on every update; the timer axis is set on the data and also
        // labels the bottom axis.
        AvgLineChartData data = ChartUtil.createAvgLineData(provider.getQuoteDatasWithQuotePrice(), decimalDigits, provider.getPreClose());
        data.setTimerAxis(getTimerAxis());
        data.setAxisXBottom(ChartUtil.createBottomAxisOfAvg(getTimerAxis(), getResources()));
        avgChartView.setData(data);
    }

    /**
     * Configures a new fragment through the base setters. build returns the same instance every
     * time, so one builder yields one fragment.
     */
    public static class ChartFragmentBuilder {
        private final HomeChartFragment chartFragment = new HomeChartFragment();

        public ChartFragmentBuilder withCategoryId(String categoryId) {
            chartFragment.setCategoryId(categoryId);
            return this;
        }

        public ChartFragmentBuilder withBondCategory(String bondCategory) {
            chartFragment.setBondCategory(bondCategory);
            return this;
        }

        public ChartFragmentBuilder withDecimalDigits(int decimalDigits) {
            chartFragment.setDecimalDigits(decimalDigits);
            return this;
        }

        public HomeChartFragment build() {
            return chartFragment;
        }
    }
}

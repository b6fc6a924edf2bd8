/*
 * Drives the quote chart screen. It has an intraday line chart for avg and avg2d, shown with a
 * volume panel or a finance-calendar pager, and a pair of main and sub candlestick charts for
 * every other line type, inflated lazily. Query results arrive through the base-class callbacks
 * updateQuoteDataOfProvider, updateChart and processErrorResponse, and live pushes arrive through
 * onNewQuotePrice and onNewQkData. Both land in QuoteDataProvider instances keyed by category id
 * and line type, and the views are redrawn from those providers. A second data center polls
 * snapshot prices between onResume and onPause, and user actions on tabs, index containers,
 * banners and the landscape icon are forwarded to the ChartListener. The views these methods touch
 * are created in onCreateView, so update and the data callbacks rely on it having run.
 */
package com.nortevio.chart;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nortevio.chart.config.CustomIndexConfig;
import com.nortevio.chart.config.IndexConfigHelper;
import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.dataCenter.QkDataCenterInterface;
import com.nortevio.chart.dataCenter.QuoteDataCenter;
import com.nortevio.chart.dataCenter.QuoteDataCenterFactory;
import com.nortevio.chart.dataProvider.CalendarDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.formatter.VolumeValueFormatter;
import com.nortevio.chart.index.IndexConfig;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.chart.index.TjConfig;
import com.nortevio.chart.listener.AvgChartGestureListener;
import com.nortevio.chart.listener.KlineChartGestureListener;
import com.nortevio.chart.listener.OnCalendarClickListener;
import com.nortevio.chart.model.AvgLineChartData;
import com.nortevio.chart.model.AxisX;
import com.nortevio.chart.model.AxisY;
import com.nortevio.chart.model.Badge;
import com.nortevio.chart.model.CategoryInfo;
import com.nortevio.chart.model.FinanceCalendar;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.PushedQkData;
import com.nortevio.chart.model.QueryType;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.QuoteDataList;
import com.nortevio.chart.model.TimerAxis;
import com.nortevio.chart.model.VolumeChartData;
import com.nortevio.chart.model.VolumeDataEntry;
import com.nortevio.chart.service.CalendarService;
import com.nortevio.chart.service.ServiceAdapter;
import com.nortevio.chart.util.ChartUtil;
import com.nortevio.chart.util.PreferencesUtil;
import com.nortevio.chart.view.AvgChartView;
import com.nortevio.chart.view.AvgVolumeChartView;
import com.nortevio.chart.view.CalendarPager;
import com.nortevio.chart.view.MainKlineChartView;
import com.nortevio.chart.view.SubKlineChartView;
import com.nortevio.chart.widget.AvgIndexContainer;
import com.nortevio.chart.widget.IndexBannerView;
import com.nortevio.chart.widget.LineTypeTabContainer;
import com.nortevio.chart.widget.MainKlineIndexContainer;
import com.nortevio.chart.widget.OnIndexChangedListener;
import com.nortevio.chart.widget.SubKlineIndexContainer;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.nortevio.chart.config.ThemeConfig.themeConfig;
import static com.nortevio.chart.model.LineType.avg;
import static com.nortevio.chart.model.LineType.avg2d;
import static com.nortevio.chart.model.LineType.k180m;
import static com.nortevio.chart.model.LineType.k1d;
import static com.nortevio.chart.model.LineType.k240m;
import static com.nortevio.chart.model.QueryType.FUTURE;
import static com.nortevio.chart.model.QueryType.HISTORY;

/**
 * Also acts as the paging listener of the candlestick gesture listener, so a drag past the oldest
 * bar reaches onQueryHistory.
 */
public class ChartFragment extends ChartFragmentBase implements KlineChartGestureListener.OnPagingListener {
    private static final String TAG = "ChartFragment";
    private static final String STATE_SHOW_TAB = "show_tab";
    private static final String STATE_HAS_VOLUME = "state_has_volume";
    /**
     * Cap on the number of candlestick bars. Once the provider for the current line type holds
     * this many, setCanFetchHistory stops further history paging.
     */
    private static final int TOTAL_SIZE_OF_KLINE_DATA = 1000;
    private static final int GRID_LINE_COLOR = Color.parseColor("#ff3a3f48");
    private static final int AXIS_LINE_COLOR = Color.parseColor("#ff333232");
    /**
     * Line types whose own data center already carries the snapshot price, so
     * switchQuotePriceTimer starts no extra schedule for them. Data for these two types is also
     * never treated as useless for the current line type (see isUselessDataForCurrentLineType).
     */
    private static List<LineType> quotePriceIntervalLineType = Lists.newArrayList(LineType.avg, k1d);
    MainKlineChartView kLineChartView;
    SubKlineChartView subKlineChartView;
    IndexBannerView indexBannerView;
    CalendarPager calendarPager;
    View netRemindView;
    boolean showTab = false;
    /**
     * Shared by both gesture listeners. Any message it receives toggles orientation: in portrait
     * it asks the listener for landscape, otherwise for portrait, always passing the current line
     * type.
     */
    private Handler doubleTapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "handleMessage: ORIENTATION_PORTRAIT");
                if (chartListener != null) {
                    chartListener.toLandscape(currentLineType);
                }
            } else {
                if (chartListener != null) {
                    chartListener.toPortrait(currentLineType);
                }
            }
        }
    };
    LinearLayout avgChartContainer;
    AvgChartView avgChartView;
    AvgIndexContainer avgIndexContainer;
    AvgVolumeChartView avgVolumeChartView;

    CalendarService calendarService;
    Subscription calendarSubscription;
    LinearLayout klineChartContainer;
    KlineChartGestureListener gestureListener;
    AvgChartGestureListener avgChartGestureListener;
    /**
     * Posted on mainThreadHandler after a failed NORMAL query. It checks isReady because it may
     * run after the view is gone, and onPause removes it from the queue.
     */
    Runnable showNetRemindRunnable = new Runnable() {
        @Override
        public void run() {
            if (isReady()) {
                initNetRemindView(getView());
                netRemindView.setVisibility(View.VISIBLE);
            }
        }
    };
    private SubKlineIndexContainer subKlineIndexContainer;
    private MainKlineIndexContainer mainKlineIndexContainer;
    private LineTypeTabContainer lineTypeTabContainer;
    private ChartListener chartListener;
    /**
     * Data center used only to poll snapshot prices for the current category. It is kept so the
     * running schedule can be cancelled before a new one starts or when the fragment pauses.
     */
    private QuoteDataCenter quotePriceScheduler;
    /**
     * Controls whether the intraday volume chart and the volume index exist. It is set by the
     * builder or update, and restored from the saved state in onCreate.
     */
    private boolean hasVolume;

    public ChartFragment() {
    }

    public void setChartListener(ChartListener chartListener) {
        this.chartListener = chartListener;
    }

    public void setHasVolume(boolean hasVolume) {
        this.hasVolume = hasVolume;
    }

    public LineType getCurrentLineType() {
        return currentLineType;
    }

    /**
     * Handles a pushed snapshot price. Pushes for other categories are ignored. The price is
     * always stored in the avg provider, because that provider is the source from which minute
     * candles are rebuilt. The current chart is redrawn only when its provider has initial data.
     */
    public void onNewQuotePrice(QuoteData quoteData) {
        if (!isReady() || !categoryId.equals(quoteData.sid)) {
            return;
        }
        quoteData.fixDate();
        // 分时数据也同步更新最新价格
        QuoteDataProvider provider = QuoteDataProviderFactory.getDataProvider(categoryId, avg);
        provider.setLatestQuotePrice(quoteData);

        QuoteDataProvider currentProvider = QuoteDataProviderFactory.getDataProvider(categoryId, currentLineType);
        if (!currentProvider.isDataInitial()) {
            return;
        }
        // For candlestick types the push is first folded into the current bar. For k1d
        // computeQuoteDataByLineType returns the push unchanged, so the daily bar takes the pushed
        // price directly.
        if (currentLineType != avg && currentLineType != avg2d) {
            final QuoteData computeQuoteData = computeQuoteDataByLineType(quoteData, categoryId);
            if (computeQuoteData != null) {
                currentProvider.setLatestQuotePrice(computeQuoteData);
                // FUTURE tells updateKlineChart that points were appended, so the visible window
                // is adjusted instead of being reset.
                updateKlineChart(FUTURE);
            }
        } else {
            updateAvgChartView(FUTURE);
        }
    }

    /**
     * Refetches QK data after a push, but only when the push matches the shown category, the
     * current line type, and the index selected in the main index container.
     */
    public void onNewQkData(PushedQkData pushedQkData) {
        if (!isReady() || !categoryId.equals(pushedQkData.sid) || !isEqCurrentLineType(LineType.getByValue(pushedQkData.lineType))
                || !pushedQkData.type.equals(mainKlineIndexContainer.getCurrentIndex())) {
            return;
        }
        // Only QK and QKT index selections need the refetch. Any other selected index drops the
        // push, even if its type matched.
        if (isQkIndex() || isQkTuIndex()) {
            fetchQkData(pushedQkData);
        }
    }

    private void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    /**
     * Switches the fragment to another instrument. The candlestick stub is inflated first, so the
     * index containers and kLineChartView below exist even while an intraday type is shown.
     */
    public void update(String categoryId, String bondCategory, int decimalDigits, boolean hasVolume) {
        super.update(categoryId, bondCategory, decimalDigits);
        initKlineComponents(getView());
        // hasVolume must be assigned before toggleAvgVolumeChartVisible, because
        // initAvgVolumeChartView reads the field and not the argument.
        this.hasVolume = hasVolume;
        if (lineTypeTabContainer != null) {
            lineTypeTabContainer.setIndexPermissions(this.categoryId);
        }
        if (subKlineIndexContainer != null) {
            subKlineIndexContainer.setHasVolumeIndex(this.hasVolume);
        }
        toggleAvgVolumeChartVisible(hasVolume);
        avgIndexContainer.setHasVolumeIndex(hasVolume);
        // The new category needs a new polling schedule; the old one is cancelled inside
        // switchQuotePriceTimer.
        switchQuotePriceTimer();
        kLineChartView.setTimerAxis(getTimerAxis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "===onCreate before,              time:" + System.currentTimeMillis());
        super.onCreate(savedInstanceState);

        // Saved values override whatever the builder set, so showTab and hasVolume survive a
        // configuration change.
        if (savedInstanceState != null) {
            showTab = savedInstanceState.getBoolean(STATE_SHOW_TAB);
            hasVolume = savedInstanceState.getBoolean(STATE_HAS_VOLUME);
        }
        calendarService = ServiceAdapter.getCalendarService();

        Log.d(TAG, "===onCreate after,               time:" + System.currentTimeMillis());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "===onStart===");
    }

    /**
     * The view fields are nulled so the lazy initializers (initKlineComponents, initNetRemindView)
     * inflate again for the next view instead of reusing views from the destroyed one. Chart views
     * are unregistered first so the gesture listeners stop driving them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "===onDestroyView===");
        klineChartContainer = null;
        netRemindView = null;
        if (avgVolumeChartView != null) {
            avgChartGestureListener.unregisterObserver(avgVolumeChartView);
            avgVolumeChartView = null;
        }
        if (kLineChartView != null) {
            gestureListener.unregisterObserver(kLineChartView);
            kLineChartView = null;
        }
        if (subKlineChartView != null) {
            gestureListener.unregisterObserver(subKlineChartView);
            subKlineChartView = null;
        }
        // avgChartView is always registered in initAvgChartView, so it is unregistered without a
        // null check. The paging listener is removed last.
        avgChartGestureListener.unregisterObserver(avgChartView);
        gestureListener.removePagingListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "===onSaveInstanceState===currentLineType: " + currentLineType.value);
        outState.putBoolean(STATE_SHOW_TAB, showTab);
        outState.putBoolean(STATE_HAS_VOLUME, hasVolume);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, String.format("===onCreateView before, LineType:%s, time:%d", currentLineType.value, System.currentTimeMillis()));
        super.onCreateView(inflater, container, savedInstanceState);
        // New gesture listeners are made for each view. The init methods below register charts
        // with them, so the listeners must exist before those calls.
        gestureListener = new KlineChartGestureListener(doubleTapHandler);//kline图手势滑动
        gestureListener.setPagingListener(this);
        avgChartGestureListener = new AvgChartGestureListener();//分时手势滑动
        avgChartGestureListener.setHandler(doubleTapHandler);

        Log.d(TAG, String.format("===inflater     before, LineType:%s, time:%d", currentLineType.value, System.currentTimeMillis()));
        final View view = inflater.inflate(R.layout.chart_module_fragment_chart, container, false);
        Log.d(TAG, String.format("===inflater      after, LineType:%s, time:%d", currentLineType.value, System.currentTimeMillis()));

        progressBar = (ProgressBar) view.findViewById(R.id.chart_module_progress_bar);

        // The line-type tab, the intraday charts and the calendar are always set up. The
        // candlestick charts are inflated here only when the starting line type needs them;
        // otherwise switchChartViewByLineType or update inflates them later.
        initLineTypeTabContainer(view);
        avgChartContainer = (LinearLayout) view.findViewById(R.id.ll_avg_chart_container);
        initAvgChartView(view);
        initAvgVolumeChartView(view);
        initCalendarPager(view);
        initAvgIndexContainer(view);
        setToLandscapeListener(view);
        if (currentLineType != avg && currentLineType != avg2d) {
            initKlineComponents(view);
        }

        Log.d(TAG, String.format("===onCreateView  after, LineType:%s, time:%s", currentLineType.value, System.currentTimeMillis()));
        return view;
    }

    /**
     * Inflates the network-reminder stub once. A ViewStub can be inflated only a single time, so
     * later calls find netRemindView set and do nothing. Tapping the panel hides it and reruns the
     * NORMAL fetch.
     */
    private void initNetRemindView(final View view) {
        if (netRemindView == null) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_net_reminder);
            View inflated = viewStub.inflate();

            ThemeConfig.Kline config = themeConfig.kline;
            netRemindView = inflated.findViewById(R.id.rl_net_remind);
            netRemindView.setBackgroundColor(config.net_remind_background);
            ImageView imageView = (ImageView) netRemindView.findViewById(R.id.iv_net_remind);
            imageView.setImageDrawable(this.getResources().getDrawable(config.net_remind_image));

            netRemindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    netRemindView.setVisibility(View.GONE);
                    fetchNormal();
                }
            });
        }
    }

    /**
     * A calendar click is passed to the listener as Gson JSON. A page change rebuilds the intraday
     * chart badges from the shared calendar list for the selected page position.
     */
    private void initCalendarPager(final View view) {
        calendarPager = (CalendarPager) view.findViewById(R.id.calendar_pager);
        calendarPager.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void onCalendarClicked(FinanceCalendar calendar) {
                Log.d(TAG, "===calendar clicked: " + new Gson().toJson(calendar));
                if (chartListener != null) {
                    String json = new Gson().toJson(calendar);
                    chartListener.onFinanceCalendarClick(json);
                }
            }
        });
        calendarPager.setOnPageChangeListener(new CalendarPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "===page selected, position: " + position);

                avgChartView.setBadges(Badge.buildFromCalendars(
                        CalendarDataProvider.getInstance().getFinanceCalendars(), position));
            }
        });
    }

    /**
     * Applies the theme colours and joins the intraday chart to avgChartGestureListener as both
     * observer and listener. The volume chart later joins the same listener, so the two charts
     * receive the same gestures.
     */
    private void initAvgChartView(View view) {
        ThemeConfig.Kline config = themeConfig.kline;
        avgChartView = (AvgChartView) view.findViewById(R.id.chart_module_chart_view);
        avgChartView.setBackgroundColor(config.background);
        avgChartView.setGridColor(config.grid_color);
        avgChartView.setBorderColor(config.border_color);
        avgChartView.setHighLightColor(config.high_light_color);
        avgChartGestureListener.registerObserver(avgChartView);
        avgChartView.setChartGestureListener(avgChartGestureListener);
    }

    /**
     * Creates the volume chart on demand when volume becomes available, or hides it when volume is
     * removed. Creating it leaves it GONE; it becomes visible only when the VOLUME index is
     * selected.
     */
    private void toggleAvgVolumeChartVisible(boolean visibility) {
        if (visibility) {
            if (avgVolumeChartView == null) {
                initAvgVolumeChartView(getView());
            }
        } else {
            if (avgVolumeChartView != null) {
                hideAvgVolumeChartView();
            }
        }
    }

    /**
     * Does nothing without volume, so avgVolumeChartView stays null. The chart starts GONE and is
     * not yet registered for gestures; showAvgVolumeChartView does that.
     */
    private void initAvgVolumeChartView(View view) {
        if (hasVolume) {
            final ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_avg_volume);
            View inflatedView = viewStub.inflate();
            avgVolumeChartView = (AvgVolumeChartView) inflatedView.findViewById(R.id.avg_volume_chart);
            avgVolumeChartView.setVisibility(View.GONE);
            avgVolumeChartView.setHighLightColor(themeConfig.kline.high_light_color);
            avgVolumeChartView.setViewPortOffsets(5f, 0, 0, 5f);
        }
    }

    /**
     * The visibility check stops the chart from being registered with the gesture listener twice.
     */
    private void showAvgVolumeChartView() {
        if (avgVolumeChartView.getVisibility() == View.GONE) {
            avgVolumeChartView.setVisibility(View.VISIBLE);
            avgChartGestureListener.registerObserver(avgVolumeChartView);
            avgVolumeChartView.setChartGestureListener(avgChartGestureListener);
        }
    }

    /**
     * Reverses showAvgVolumeChartView. Gesture registration is removed so a hidden chart is not
     * driven by gestures on the intraday chart.
     */
    private void hideAvgVolumeChartView() {
        if (avgVolumeChartView.getVisibility() == View.VISIBLE) {
            avgVolumeChartView.setVisibility(View.GONE);
            avgChartGestureListener.unregisterObserver(avgVolumeChartView);
            avgVolumeChartView.deleteChartGestureListener();
        }
    }

    /**
     * The two intraday indexes swap the panel under the chart. CALENDAR shows the pager and hides
     * volume. VOLUME hides the pager, shows the volume chart and fills it at once from the current
     * provider instead of waiting for the next update.
     */
    private void initAvgIndexContainer(View view) {
        avgIndexContainer = (AvgIndexContainer) view.findViewById(R.id.avg_index_container);
        avgIndexContainer.setHasVolumeIndex(hasVolume);
        avgIndexContainer.setOnIndexChangedListener(new OnIndexChangedListener() {
            @Override
            public void onIndexSwitched(String pre, String currentIndex) {
                Log.d(TAG, "===avg index changed: " + currentIndex);
                if (currentIndex.equals("CALENDAR")) {
                    calendarPager.setVisibility(View.VISIBLE);
                    hideAvgVolumeChartView();
                } else if (currentIndex.equals("VOLUME")) {
                    calendarPager.setVisibility(View.GONE);
                    showAvgVolumeChartView();
                    final QuoteDataProvider dataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, currentLineType);
                    updateAvgVolumeChart(dataProvider);
                }
            }

            @Override
            public void onIndexSettingChanged(String index) {

            }
        });
    }

    /**
     * Skips the rebuild while another index is selected or the provider has no initial data, so a
     * hidden volume chart is not filled with data.
     */
    private void updateAvgVolumeChart(QuoteDataProvider dataProvider) {
        if (avgIndexContainer.getCurrentIndex().equals("VOLUME") && dataProvider.isDataInitial()) {
            VolumeChartData chartData = buildVolumeChartData(dataProvider);
            avgVolumeChartView.setData(chartData);
        }
    }

    /**
     * Wires the index banner's actions to the ChartListener. Closing the banner resets the main
     * index container to its default index.
     */
    private void initIndexBannerView(View view) {
        indexBannerView = (IndexBannerView) view.findViewById(R.id.chart_index_banner_view);
        indexBannerView.setIndexBannerListener(new IndexBannerView.IndexBannerListener() {
            @Override
            public void onClose(View view) {
                mainKlineIndexContainer.setDefaultSelectedIndex();
            }

            @Override
            public void onBindPhone(View view, String lineType, String index) {
                if (chartListener != null) {
                    chartListener.onBindPhone(LineType.getByValue(lineType), index);
                }
            }

            @Override
            public void onHowUse(View view, String lineType, String index) {
                if (null == chartListener) {
                    return;
                }
                // Maps each known index code to its own help callback. An unknown code does
                // nothing.
                if ("QK".equals(index)) {
                    chartListener.onHowUseForQK();
                } else if ("TJ".equals(index)) {
                    chartListener.onHowUseForTJ();
                } else if ("QKT".equals(index)) {
                    chartListener.onHowUseForQKT();
                } else if ("BY".equals(index)) {
                    chartListener.onHowUseForBY();
                }
            }

            @Override
            public void onOpenAccount(View view, String lineType, String index) {
                if (chartListener != null) {
                    chartListener.onOpenAccount(LineType.getByValue(lineType), index);
                }
            }

            @Override
            public void onApplyPermission(View view, String lineType, String index) {
                if (chartListener != null) {
                    chartListener.onApplyPermission(LineType.getByValue(lineType), index);
                }
            }

            @Override
            public void onRegister(View view, String lineType, String index) {
                chartListener.onRegister(LineType.getByValue(lineType), index);
            }

            @Override
            public void onLogin(View view, String lineType, String index) {
                chartListener.onLogin(LineType.getByValue(lineType), index);
            }

            @Override
            public void callPhone(View view, String lineType, String index) {
                chartListener.callPhone(LineType.getByValue(lineType), index);
            }
        });
    }

    /**
     * Built only when showTab is set. In portrait the theme chooses the top or the bottom stub,
     * and the container is looked up inside the inflated stub. In landscape the container is
     * looked up directly in the fragment view.
     */
    private void initLineTypeTabContainer(View view) {
        if (showTab) {
            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            View parent = view;
            if (isPortrait) {
                boolean isTopLineType = themeConfig.kline.is_line_type_top;
                int stubId = isTopLineType ? R.id.stub_top_line_type : R.id.stub_bottom_line_type;
                ViewStub viewStub = (ViewStub) view.findViewById(stubId);
                parent = viewStub.inflate();
            }
            lineTypeTabContainer = (LineTypeTabContainer) parent.findViewById(R.id.line_type_tab_container);
            lineTypeTabContainer.setVisibility(View.VISIBLE);
            lineTypeTabContainer.setIndexPermissions(categoryId);
            lineTypeTabContainer.setOnLineTypeChangeListener(new LineTypeTabContainer.OnLineTypeChangeListener() {
                @Override
                public void onLineTypeChanged(LineType lineType, LineType preLineType) {
                    onChangeLineType(lineType);
                }
            });
        }
    }

    /**
     * A sub index switch reloads the cached index settings before the sub chart redraws with them.
     * A settings change persists the current values per category and line type, then redraws.
     */
    private void setUpSubKlineIndexContainer(final SubKlineIndexContainer subKlineIndexContainer) {
        subKlineIndexContainer.setHasVolumeIndex(hasVolume);
        subKlineIndexContainer.setSettingViewBackground(themeConfig.indexSetting.background);
        subKlineIndexContainer.setOnIndexChangedListener(new OnIndexChangedListener() {
            @Override
            public void onIndexSwitched(String pre, String newIndex) {
                updateIndexSettingStatus();
                subKlineChartView.switchIndex(newIndex, categoryId, currentLineType);
                if (chartListener != null) {
                    chartListener.onKLineChangeIndexType(currentLineType, newIndex);
                }
            }

            @Override
            public void onIndexSettingChanged(String indexName) {
                // The values saved are those just edited in the shared IndexConfig, keyed by
                // category, line type and index name. updateIndexSettingByCache reads them back
                // under the same key.
                PreferencesUtil.setIndexSetting(getActivity(), categoryId, currentLineType, indexName, IndexFactory.getIndexConfig(indexName).getIndexValues());
                subKlineChartView.notifyIndexSettingChanged(indexName);
                if (chartListener != null) {
                    chartListener.onKLineEnterIndexSetting(currentLineType, indexName);
                }
            }
        });
    }

    /**
     * Like the sub container, but a main index switch also changes the data center's index name,
     * so the next fetch carries it, and refreshes the banner for the new index.
     */
    private void setUpMainKlineIndexContainer(final MainKlineIndexContainer mainKlineIndexContainer) {
        mainKlineIndexContainer.setSettingViewBackground(themeConfig.indexSetting.background);
        mainKlineIndexContainer.setOnIndexChangedListener(new OnIndexChangedListener() {
            @Override
            public void onIndexSwitched(String pre, String newIndex) {
                Log.d(TAG, "===onIndexSwitched, index:" + newIndex);
                updateIndexSettingStatus();
                quoteDataCenter.withIndexName(newIndex);
                indexBannerView.setOnCurrentIndexChanged(categoryId, currentLineType.value, newIndex);
                kLineChartView.switchIndex(newIndex, categoryId, currentLineType);
                if (chartListener != null) {
                    chartListener.onKLineChangeIndexType(currentLineType, newIndex);
                }
            }

            @Override
            public void onIndexSettingChanged(String indexName) {
                PreferencesUtil.setIndexSetting(getActivity(), categoryId, currentLineType, indexName, IndexFactory.getIndexConfig(indexName).getIndexValues());
                kLineChartView.notifyIndexSettingChanged(indexName);
                if (chartListener != null) {
                    chartListener.onKLineEnterIndexSetting(currentLineType, indexName);
                }
            }
        });
    }

    /**
     * Sets up the main candlestick chart with MPAndroidChart: horizontal-only zoom, no value
     * labels, zero viewport offsets so the plot fills the view, bottom X labels and left Y labels
     * drawn inside the plot.
     */
    private void initKLineChartView(View view) {
        kLineChartView = (MainKlineChartView) view.findViewById(R.id.chart_module_kline_chart_view);
        kLineChartView.setMaxVisibleValueCount(0);
        ThemeConfig.Kline config = themeConfig.kline;
        // enable scaling and dragging
        kLineChartView.setPinchZoom(true); //同时在X、Y轴上的放大或缩小
        kLineChartView.setScaleYEnabled(false); //不允许y轴的放大缩小
        kLineChartView.setDescription("");
        kLineChartView.setDrawGridBackground(true); //绘制网格背景
        kLineChartView.setDoubleTapToZoomEnabled(false);
        kLineChartView.setLogEnabled(false);

        kLineChartView.setViewPortOffsets(0, 0, 0, 0);
        kLineChartView.setGridBackgroundColor(config.background);//背景色

        // set X axis
        final XAxis xAxis = kLineChartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置X轴显示位置在底部
        xAxis.setSpaceBetweenLabels(2); //设置刻度间隔
        xAxis.setDrawGridLines(true); //绘制网格线条
        xAxis.setGridColor(config.grid_color);
        xAxis.setTextColor(config.bottom_axis_label_color);
        xAxis.setAxisLineColor(config.bottom_axis_line_color);
        xAxis.setAxisLineWidth(1);
        xAxis.setGridLineWidth(1);
        // set left axis
        final YAxis leftAxis = kLineChartView.getAxisLeft(); //得到左边的轴线
        leftAxis.setLabelCount(5); //设置刻度个格数
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setStartAtZero(false);
        leftAxis.setGridColor(config.grid_color);
        leftAxis.setTextColor(config.left_axis_label_color);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART); //刻度显示位置，在内侧
        leftAxis.setGridLineWidth(1);

        YAxis rightAxis = kLineChartView.getAxisRight(); //获得右边的轴线
        rightAxis.setEnabled(false);

        kLineChartView.getLegend().setEnabled(false);
        // Main and sub charts share one gestureListener. updateKlineChart passes that listener's
        // start and end indices to both, so they show the same bar range.
        kLineChartView.setOnChartGestureListener(gestureListener);
        gestureListener.registerObserver(kLineChartView);

        kLineChartView.setTimerAxis(getTimerAxis());
    }

    /**
     * Sub chart under the main chart. It hides its X labels because the main chart draws them, and
     * it keeps a small bottom offset.
     */
    private void initSubKlineChartView(View view) {
        subKlineChartView = (SubKlineChartView) view.findViewById(R.id.sub_kline_chart_view);
        subKlineChartView.setMaxVisibleValueCount(0);
        subKlineChartView.setDescription("");

        subKlineChartView.setTouchEnabled(true);
        subKlineChartView.setDragDecelerationFrictionCoef(0.95f);

        // enable scaling and dragging
        subKlineChartView.setDragEnabled(true);
        subKlineChartView.setScaleEnabled(true);
        subKlineChartView.setDrawGridBackground(true);
        subKlineChartView.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        subKlineChartView.setPinchZoom(true);
        subKlineChartView.setScaleYEnabled(false);

        subKlineChartView.setViewPortOffsets(0, 0, 0, 5f);
        // set background color
        final ThemeConfig.Kline config = themeConfig.kline;
        subKlineChartView.setGridBackgroundColor(config.background);
        // set X axis
        final XAxis xAxis = subKlineChartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//bottom
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(true);//显示表格
        xAxis.setGridColor(config.grid_color);
        xAxis.setTextColor(config.bottom_axis_label_color);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setGridLineWidth(1);

        // set left axis
        final YAxis leftAxis = subKlineChartView.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(3); // 设置刻度个格数
        leftAxis.setStartAtZero(false);
        leftAxis.setTextColor(config.left_axis_label_color);
        // Sub chart Y labels are shown with two decimals, whatever the instrument's decimalDigits.
        leftAxis.setValueFormatter(new DefaultYAxisValueFormatter(2));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setGridColor(config.grid_color);
        leftAxis.setGridLineWidth(1);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = subKlineChartView.getAxisRight();
        rightAxis.setEnabled(false);

        subKlineChartView.getLegend().setEnabled(false);
        subKlineChartView.setOnChartGestureListener(gestureListener);
        gestureListener.registerObserver(subKlineChartView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters. The views are switched first, which also inflates the candlestick components
     * that the next steps use; index settings are reloaded before the data center changes. Then
     * the NORMAL fetch runs, the polling schedule restarts for the new type, and the banner
     * refreshes.
     */
    private void onChangeLineType(LineType lineType) {
        Log.d(TAG, "===onChangeLineType, time:" + DateTime.now().toString());
        currentLineType = lineType;

        switchChartViewByLineType(lineType);

        // The main index container keeps state per category and line type, which intraday types do
        // not use.
        if (currentLineType != avg && currentLineType != avg2d) {
            mainKlineIndexContainer.setOnLineTypeChanged(categoryId, currentLineType.value);
        }

        updateIndexSettingStatus();
        switchQuoteDataCenter();

        Log.d(TAG, "===start to fetch normal and future, time:" + DateTime.now().toString());
        fetchNormal();

        switchQuotePriceTimer();
        hideNetRemind();

        // indexBannerView exists here even for avg types, because switchChartViewByLineType has
        // already inflated the candlestick components.
        indexBannerView.setOnCurrentIndexChanged(categoryId, currentLineType.value, mainKlineIndexContainer.getCurrentIndex());
        //切换周期
        if (chartListener != null) {
            chartListener.onChangeLineType(currentLineType);
        }
    }

    /**
     * Shows exactly one of the two chart containers. Intraday types (avg, avg2d) get the avg
     * container, every other type the candlestick container.
     */
    private void switchChartViewByLineType(LineType lineType) {
        initKlineComponents(getView());
        if (lineType == avg || lineType == avg2d) {
            klineChartContainer.setVisibility(View.GONE);
            avgChartContainer.setVisibility(View.VISIBLE);
        } else {
            avgChartContainer.setVisibility(View.GONE);
            klineChartContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index settings apply only to candlestick types; avg and avg2d have no index containers.
     */
    private void updateIndexSettingStatus() {
        if (currentLineType != avg && currentLineType != avg2d) {
            updateIndexSettingByCache(currentLineType);
            updateTjIndexConfig();
        }
    }

    /**
     * Runs through mainThreadHandler so the tab and banner widgets are updated from that handler's
     * thread whatever thread reports the change. Intraday types have no banner to refresh.
     */
    public void notifyUserPermissionChanged() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lineTypeTabContainer != null) {
                    lineTypeTabContainer.setIndexPermissions(categoryId);
                }
                if (currentLineType == avg || currentLineType == avg2d) {
                    //分时、2日无banner
                } else {
                    Log.d(TAG, String.format("===notifyUserPermissionChanged, lineType:%s, index:%s",
                            currentLineType.value, mainKlineIndexContainer.getCurrentIndex()));
                    indexBannerView.setOnCurrentIndexChanged(categoryId, currentLineType.value, mainKlineIndexContainer.getCurrentIndex());
                }
            }
        });
    }

    /**
     * IndexConfig objects from IndexFactory are shared per index name, so they must be reloaded
     * from preferences whenever the category, line type or index changes. Names that are not valid
     * index configs are skipped.
     */
    private void updateIndexSettingByCache(LineType lineType) {
        String currentMainIndex = mainKlineIndexContainer.getCurrentIndex();
        String currentSubIndex = subKlineIndexContainer.getCurrentIndex();
        for (String indexName : new String[]{currentMainIndex, currentSubIndex}) {
            if (IndexFactory.isValidIndexConfig(indexName)) {
                int[] cache = PreferencesUtil.getIndexSetting(getActivity(), categoryId, lineType, indexName);
                IndexConfig indexConfig = IndexFactory.getIndexConfig(indexName);
                // No saved values for this category and line type means the index's defaults are
                // used; they are then written into the shared config.
                if (cache == null) {
                    cache = indexConfig.getDefaultIndexValues();
                }
                indexConfig.setIndexValues(cache);
            }
        }
    }

    /**
     * Inflates the candlestick stub at most once per view, using klineChartContainer as the done
     * flag. A second ViewStub.inflate would fail, and onDestroyView clears the flag for the next
     * view.
     */
    private void initKlineComponents(View view) {
        if (klineChartContainer != null) {
            return;
        }
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_kline_chart_container);
        View inflated = viewStub.inflate();

        klineChartContainer = (LinearLayout) inflated.findViewById(R.id.ll_kline_chart_container);

        mainKlineIndexContainer = (MainKlineIndexContainer) inflated.findViewById(R.id.ll_main_kline_index_container);
        subKlineIndexContainer = (SubKlineIndexContainer) inflated.findViewById(R.id.ll_sub_kline_index_container);
        // The sub container is anchored to the main one before both get their listeners.
        subKlineIndexContainer.setAnchor(mainKlineIndexContainer);
        initIndexBannerView(inflated);
        setUpMainKlineIndexContainer(mainKlineIndexContainer);
        setUpSubKlineIndexContainer(subKlineIndexContainer);

        initKLineChartView(inflated);
        initSubKlineChartView(inflated);
        // Called again for the inflated candlestick layout, because the landscape icon may sit
        // inside it as well as in the fragment's own layout.
        setToLandscapeListener(inflated);
    }

    /**
     * The null check allows layouts without the landscape icon.
     */
    private void setToLandscapeListener(View view) {
        ImageView toLandscapeView = (ImageView) view.findViewById(R.id.iv_to_landscape);
        if (toLandscapeView != null) {
            toLandscapeView.setImageDrawable(getResources().getDrawable(themeConfig.kline.to_landscape_drawable));
            toLandscapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "===toLandscape===");
                    //全屏
                    chartListener.toLandscape(currentLineType);
                }
            });
        }
    }

    /**
     * Restarts the snapshot polling for the current line type. For example, k15m polls through the
     * avg data center and k1w through the k1d data center; avg, avg2d and k1d start nothing
     * because their own data carries the price.
     */
    private void switchQuotePriceTimer() {
        if (quotePriceScheduler != null) {
            quotePriceScheduler.cancelQuotePriceSchedule();
        }
        if (currentLineType == avg2d || quotePriceIntervalLineType.contains(currentLineType)) {
            return;
        } else if (currentLineType == LineType.k5m || currentLineType == LineType.k15m
                || currentLineType == LineType.k30m || currentLineType == LineType.k60m
                || currentLineType == LineType.k120m || currentLineType == k180m
                || currentLineType == k240m) {
            quotePriceScheduler = QuoteDataCenterFactory.getDataCenter(categoryId, avg);
        } else if (currentLineType == LineType.k1w || currentLineType == LineType.k1M) {
            quotePriceScheduler = QuoteDataCenterFactory.getDataCenter(categoryId, k1d);
        } else {
            // Any line type not listed above stops here with an exception, so a new LineType value
            // must be added to one of the branches.
            throw new IllegalStateException("switchQuotePriceTimer do not support the lineType: " + currentLineType);
        }
        // The application context is passed, not the activity, and this fragment receives the
        // responses through the base-class callbacks.
        quotePriceScheduler
                .withContext(getActivity().getApplicationContext())
                .withResponseListener(this)
                .startQuotePriceSchedule();
    }

    /**
     * Refreshes the TjConfig singleton from the custom config for this category and line type, and
     * only while TJ is the main index.
     */
    private void updateTjIndexConfig() {
        if (mainKlineIndexContainer.getCurrentIndex().equals("TJ")) {
            CustomIndexConfig config = IndexConfigHelper.getIndexConfig(categoryId, currentLineType.value, mainKlineIndexContainer.getCurrentIndex());
            TjConfig tjConfig = TjConfig.getInstance();
            tjConfig.updateConfig(config);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * start, the polling schedule and the calendar fetch started here are matched by the cancels
     * in onPause.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "===onResume before, time:" + DateTime.now().toString());
        setTimerAxis();

        super.onResume();
        start();
        if (lineTypeTabContainer != null) {
            lineTypeTabContainer.show(currentLineType);
        }
        switchQuotePriceTimer();
        fetchCalendar();
        Log.d(TAG, "===onResume after, time:" + DateTime.now().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "===onStop===");
    }

    /**
     * Cancels the polling, any pending network-reminder post and the calendar request, so no
     * callbacks reach views after the pause.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "===onPause===");
        super.onPause();
        if (quotePriceScheduler != null) {
            quotePriceScheduler.cancelQuotePriceSchedule();
        }
        mainThreadHandler.removeCallbacks(showNetRemindRunnable);
        if (calendarSubscription != null) {
            calendarSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "===onDestroy===");
    }

    /**
     * Paging callback from the gesture listener. A fetch happens only when the data center allows
     * it, and the progress bar is shown while history loads.
     */
    @Override
    public void onQueryHistory() {
        if (quoteDataCenter.canFetchHistory()) {
            showProgressBar();
            quoteDataCenter.fetchHistory();
        }
    }

    @Override
    protected QuoteDataCenter getQuoteDataCenter(String categoryId, LineType lineType) {
        String currentIndex = mainKlineIndexContainer == null ? null : mainKlineIndexContainer.getCurrentIndex();
        return super.getQuoteDataCenter(categoryId, lineType)
                .withIndexName(currentIndex);
    }

    @Override
    public void onQueryFuture() {

    }

    /**
     * Requests calendar events for the open-to-end window of the current timer axis. Filtering
     * runs on the io scheduler and delivery on the main thread; an error is only logged and leaves
     * the old calendar in place.
     */
    private void fetchCalendar() {
        final TimerAxis timerAxis = getTimerAxis();
        calendarSubscription = calendarService.getFinanceCalendar(timerAxis.getOpenTime().getMillis(), timerAxis.getEndTime().getMillis())
                .map(new Func1<List<FinanceCalendar>, List<FinanceCalendar>>() {
                    @Override
                    public List<FinanceCalendar> call(List<FinanceCalendar> financeCalendars) {
                        return filter(financeCalendars);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FinanceCalendar>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "===fetch calendars error: ", e);
                    }

                    @Override
                    public void onNext(List<FinanceCalendar> financeCalendars) {
                        // An empty result keeps the previous pager data. A non-empty one replaces
                        // the shared list and badges the chart for page 0.
                        if (financeCalendars != null && !financeCalendars.isEmpty()) {
                            calendarPager.setData(financeCalendars);
                            CalendarDataProvider.getInstance().setFinanceCalendars(financeCalendars);
                            avgChartView.setBadges(Badge.buildFromCalendars(CalendarDataProvider.getInstance().getFinanceCalendars(), 0));
                        }
                    }
                });
    }

    // 过滤掉不在当前时间轴开收盘时间内的事件
    private List<FinanceCalendar> filter(List<FinanceCalendar> financeCalendars) {
        // Both bounds are inclusive. With open 09:30 and end 15:00, events at 09:30 and 15:00 are
        // kept, and 09:29 is dropped.
        if (financeCalendars == null) {
            return Collections.emptyList();
        }
        List<FinanceCalendar> list = new ArrayList<FinanceCalendar>();
        TimerAxis timerAxis = getTimerAxis();
        for (FinanceCalendar financeCalendar : financeCalendars) {
            DateTime originalPublishTime = new DateTime(financeCalendar.publishTimeMs);
            if (!originalPublishTime.isBefore(timerAxis.getOpenTime())
                    && !originalPublishTime.isAfter(timerAxis.getEndTime())) {
                list.add(financeCalendar);
            }
        }
        return list;
    }

    /**
     * NORMAL failures show the reminder panel and clear the chart. Other failures only show a
     * toast and keep the current chart. A failed HISTORY page turns history fetching back on so
     * the user can try again.
     */
    @Override
    protected void processErrorResponse(Throwable e, QueryType queryType, LineType lineType) {
        super.processErrorResponse(e, queryType, lineType);
        showNetRemindIfNeed(queryType, e);
        enableFetchHistoryIfNeed(queryType);
        if (lineType == avg || lineType == avg2d) {
            resetAvgChartView(queryType);
        } else {
            resetKlineChartView(queryType);
        }
    }

    /**
     * super stores the data first. Results for another category are ignored from here on, because
     * the history switch and latest price belong to the shown instrument.
     */
    @Override
    protected void updateQuoteDataOfProvider(QuoteDataList quoteDataList, String categoryId, LineType lineType, QueryType queryType) {
        super.updateQuoteDataOfProvider(quoteDataList, categoryId, lineType, queryType);
        if (!categoryId.equals(this.categoryId)) {
            return;
        }

        setCanFetchHistory(categoryId, lineType, queryType);

        // An empty result from a HISTORY query turns paging back on; enableFetchHistoryIfNeed
        // ignores other query types.
        if (quoteDataList == null || quoteDataList.data.isEmpty()) {
            enableFetchHistoryIfNeed(queryType);
        }

        // 历史查询不更新最新价格
        if (queryType != HISTORY) {
            setLatestQuotePrice(categoryId, lineType);
        }
    }

    /**
     * Writes into the provider of the current line type, not of lineType. lineType only decides
     * whether the response is relevant, and avg or k1d data is always relevant because it carries
     * the snapshot price.
     */
    private void setLatestQuotePrice(final String categoryId, LineType lineType) {
        QuoteDataProvider currentDataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, currentLineType);
        if (currentDataProvider.isDataInitial() && !isUselessDataForCurrentLineType(lineType)) {
            updateLatestQuotePrice(categoryId, currentDataProvider);
        }
    }

    /**
     * Example: with k5m current, an avg or k1d response is kept, since both are in
     * quotePriceIntervalLineType, but a k15m response is useless.
     */
    private boolean isUselessDataForCurrentLineType(LineType lineType) {
        return !isEqCurrentLineType(lineType) && !quotePriceIntervalLineType.contains(lineType);
    }

    /**
     * Takes the newest priced point from the avg provider, clamps its time into the chart's data
     * range, and applies it only when it is newer than the last bar shown.
     */
    private void updateLatestQuotePrice(String categoryId, QuoteDataProvider currentDataProvider) {
        QuoteDataProvider avgDataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, avg);
        QuoteData quoteData = avgDataProvider.getLastQuoteDataWithQuotePrice();
        if (quoteData != null) {
            // 快照时间晚于主图数据结束时间时，取结束时间前一秒
            DateTime endTradeDateOfMainChart = getTimerAxis().getEndTimeOfData().plusSeconds(-1);
            // Example: if data ends at 15:00:00, a snapshot stamped 15:02 becomes 14:59:59, so it
            // falls into the last bar and not into a bar past the axis. The clamped time is
            // written onto the avg provider's point.
            if (quoteData.tradeDate.isAfter(endTradeDateOfMainChart)) {
                quoteData.tradeDate = endTradeDateOfMainChart;
            }

            QuoteData lastQuoteData = currentDataProvider.getLastQuoteData();
            if (quoteData.tradeDate.isAfter(lastQuoteData.tradeDate)) {
                final QuoteData computeQuoteData = computeQuoteDataByLineType(quoteData, categoryId);
                if (computeQuoteData != null) {
                    currentDataProvider.setLatestQuotePrice(computeQuoteData);
                } else {
                    currentDataProvider.clearLatestQuotePrice();
                }
            }
        }
    }

    /**
     * Turns a snapshot into the latest bar of the current line type. Minute types rebuild it from
     * avg-provider points since the bar's start; k1w and k1M rebuild it from k1d bars since the
     * start of the week or month plus the snapshot. Other types return the snapshot unchanged, and
     * null means the source provider has no data yet.
     */
    protected QuoteData computeQuoteDataByLineType(QuoteData quoteData, String categoryId) {
        LineType lineType = currentLineType;
        QuoteDataProvider provider;
        DateTime startTime;
        if (lineType == LineType.k5m || lineType == LineType.k15m
                || lineType == LineType.k30m || lineType == LineType.k60m
                || lineType == LineType.k120m || lineType == k180m
                || lineType == k240m) {
            provider = QuoteDataProviderFactory.getDataProvider(categoryId, avg);
            if (!provider.isDataInitial()) {
                return null;
            }
            TimerAxis timerAxis = getTimerAxis();
            // The bar start comes from the timer axis and the line type's minute span, so trading
            // breaks are taken into account when minute data is grouped into bars.
            startTime = timerAxis.getStartTime(quoteData.tradeDate, lineType.minutesOfAdjacentData);
            List<QuoteData> quoteDataList = provider.getQuoteDatasGe(startTime);
            quoteData = ChartUtil.computeQuoteDataByQuotePrice(quoteData, quoteDataList);
        } else if (lineType == LineType.k1w || lineType == LineType.k1M) {
            provider = QuoteDataProviderFactory.getDataProvider(categoryId, k1d);
            if (!provider.isDataInitial()) {
                return null;
            }
            // Example: a snapshot on Thursday 10:30 gives Monday 00:00 of that week for k1w, and
            // the 1st of the month at 00:00 for k1M.
            if (lineType == LineType.k1w) {
                startTime = quoteData.tradeDate.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
            } else {
                startTime = quoteData.tradeDate.withDayOfMonth(1).withTimeAtStartOfDay();
            }
            List<QuoteData> quoteDataList = provider.getQuoteDatasGe(startTime);
            // The snapshot is appended because the daily bars may not include today's price yet.
            quoteDataList.add(quoteData);
            quoteData = ChartUtil.computeQuoteDataByQuotePrice(quoteData, quoteDataList);
        }
        return quoteData;
    }

    /**
     * History paging is judged only after a NORMAL or HISTORY response for the shown category and
     * line type. Example: 1000 bars gives false, 999 gives true.
     */
    private void setCanFetchHistory(String categoryId, LineType lineType, QueryType queryType) {
        if (isValidData(lineType, categoryId) && queryType != FUTURE) {
            if (QuoteDataProviderFactory.getDataProvider(categoryId, lineType).getDataSize() >= TOTAL_SIZE_OF_KLINE_DATA) {
                SwitcherOfQueryHistory.getInstance().setCanFetch(false);
            } else {
                SwitcherOfQueryHistory.getInstance().setCanFetch(true);
            }
        }
    }

    @Override
    protected void updateChart(String categoryId, LineType lineType, QueryType queryType, QuoteDataList data, boolean hasExtraData) {
        // NORMAL always redraws, even when empty, so stale data gets cleared. FUTURE and HISTORY
        // redraw only if they brought rows or extra data.
        boolean needUpdate = queryType == QueryType.NORMAL || (data != null && !data.data.isEmpty()) || hasExtraData;
        if (!this.categoryId.equals(categoryId) || !needUpdate || isUselessDataForCurrentLineType(lineType)) {
            return;
        }

        if (currentLineType == avg || currentLineType == avg2d) {
            updateAvgChartView(queryType);
        } else {
            updateKlineChart(queryType);
        }
    }

    private boolean isValidData(LineType lineType, String categoryId) {
        return lineType == currentLineType && this.categoryId.equals(categoryId);
    }

    private boolean isQkTuIndex() {
        return mainKlineIndexContainer.getCurrentIndex().equals("QKT");
    }

    private boolean isQkIndex() {
        return mainKlineIndexContainer.getCurrentIndex().equals("QK");
    }

    /**
     * Only data centers that implement QkDataCenterInterface can refetch QK data. With any other
     * center the push is dropped.
     */
    private void fetchQkData(PushedQkData pushedQkData) {
        if (quoteDataCenter instanceof QkDataCenterInterface) {
            ((QkDataCenterInterface) quoteDataCenter).fetchQkDataForNotification(pushedQkData.tradeDateNext);
        }
    }

    /**
     * Without initial data the chart is cleared, but only for NORMAL queries. Otherwise the line
     * chart and, if selected, the volume chart are rebuilt from the provider.
     */
    private void updateAvgChartView(QueryType queryType) {
        QuoteDataProvider dataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, currentLineType);
        if (!dataProvider.isDataInitial()) {
            resetAvgChartView(queryType);
        } else {
            avgChartView.setData(buildAvgChartData(dataProvider));

            updateAvgVolumeChart(dataProvider);
        }
    }

    private void resetAvgChartView(QueryType queryType) {
        if (queryType == QueryType.NORMAL) {
            avgChartView.clear();
        }
    }

    private void enableFetchHistoryIfNeed(QueryType queryType) {
        if (queryType == QueryType.HISTORY) {
            SwitcherOfQueryHistory.getInstance().setCanFetch(true);
        }
    }

    private boolean isEqCurrentLineType(LineType lineType) {
        return lineType == currentLineType;
    }

    /**
     * The three query types move the gesture window differently. NORMAL resets it to the new size
     * and redraws both charts from scratch, FUTURE grows it so the charts can add the new bars,
     * and HISTORY shifts it for bars added at the old end.
     */
    private void updateKlineChart(QueryType queryType) {
        QuoteDataProvider dataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, currentLineType);
        if (!dataProvider.isDataInitial()) {
            resetKlineChartView(queryType);
        } else {
            if (queryType == QueryType.NORMAL) {
                gestureListener.initDataSize(dataProvider.getDataSize());
                kLineChartView.resetChartView();
                kLineChartView.updateChartView(
                        gestureListener.getStartIndex(),
                        gestureListener.getEndIndex(),
                        mainKlineIndexContainer.getCurrentIndex(),
                        currentLineType, categoryId);

                subKlineChartView.resetChartView();
                subKlineChartView.updateChartView(
                        gestureListener.getStartIndex(),
                        gestureListener.getEndIndex(),
                        subKlineIndexContainer.getCurrentIndex(),
                        currentLineType, categoryId);
            } else if (queryType == QueryType.FUTURE) {
                // The size before fixDataSize is captured so both charts can tell how many bars
                // were appended.
                int preSize = gestureListener.getDataSize();
                gestureListener.fixDataSize(dataProvider.getDataSize());
                kLineChartView.notifyHasLatestData(preSize, categoryId, currentLineType);
                subKlineChartView.notifyHasLatestData(preSize, categoryId, currentLineType);
            } else if (queryType == HISTORY) {
                gestureListener.fixDataSizeForHistory(dataProvider.getDataSize());
                kLineChartView.updateChartView(
                        gestureListener.getStartIndex(),
                        gestureListener.getEndIndex(),
                        mainKlineIndexContainer.getCurrentIndex(),
                        currentLineType, categoryId);
                subKlineChartView.updateChartView(
                        gestureListener.getStartIndex(),
                        gestureListener.getEndIndex(),
                        subKlineIndexContainer.getCurrentIndex(),
                        currentLineType, categoryId);
            }
        }
    }

    /**
     * Clears only after a NORMAL query. It also empties every cached index line from IndexFactory
     * so old indicator values are not drawn over new data.
     */
    private void resetKlineChartView(QueryType queryType) {
        if (queryType == QueryType.NORMAL) {
            kLineChartView.clear();
            subKlineChartView.clear();
            clearIndexLineData();
        }
    }

    private void clearIndexLineData() {
        for (String lineIndex : IndexFactory.getLineIndexNames()) {
            IndexFactory.getIndexLine(lineIndex).clear();
        }
    }

    /**
     * Uses only points that have a quote price, rounds to decimalDigits, and sets the axes that
     * match avg or avg2d.
     */
    private AvgLineChartData buildAvgChartData(QuoteDataProvider dataProvider) {
        List<QuoteData> quoteDatas = dataProvider.getQuoteDatasWithQuotePrice();
        float preClose = dataProvider.getPreClose();
        AvgLineChartData data = ChartUtil.createAvgLineData(quoteDatas, decimalDigits, preClose);
        TimerAxis timerAxis = getTimerAxisByLineType();
        data.setTimerAxis(timerAxis);
        AxisX axisXBottom = createBottomAxis(dataProvider);
        data.setAxisXBottom(axisXBottom);
        data.setLineType(currentLineType);
        return data;
    }

    /**
     * avg uses the base timer axis as it is; every other type here, in practice avg2d, gets the
     * two-day axis derived from it.
     */
    private TimerAxis getTimerAxisByLineType() {
        TimerAxis timerAxis = getTimerAxis();
        if (currentLineType != avg) {
            timerAxis = timerAxis.returnOrCreateAvg2d();
        }
        return timerAxis;
    }

    /**
     * avg2d labels its axis from the category's trade date and the open time, while avg uses the
     * timer axis and resources.
     */
    private AxisX createBottomAxis(QuoteDataProvider dataProvider) {
        TimerAxis timerAxis = getTimerAxis();
        AxisX axisXBottom;
        if (currentLineType == LineType.avg2d) {
            CategoryInfo categoryInfo = dataProvider.getCategoryInfo();
            axisXBottom = ChartUtil.createBottomAxisOfAvg2d(categoryInfo.tradeDate, timerAxis.getOpenTime());
        } else {
            axisXBottom = ChartUtil.createBottomAxisOfAvg(timerAxis, getResources());
        }
        return axisXBottom;
    }

    /**
     * Builds one volume entry per priced point, keyed by its update time in milliseconds. It uses
     * the same timer axis and bottom axis as the line chart so both charts line up.
     */
    private VolumeChartData buildVolumeChartData(QuoteDataProvider dataProvider) {
        List<QuoteData> quoteDatas = dataProvider.getQuoteDatasWithQuotePrice();
        ImmutableList<VolumeDataEntry> volumeEntries = FluentIterable.from(quoteDatas)
                .transform(new Function<QuoteData, VolumeDataEntry>() {
                    @Override
                    public VolumeDataEntry apply(QuoteData quoteData) {
                        return new VolumeDataEntry(quoteData.updateTime.getMillis(), quoteData.volume);
                    }
                }).toList();

        TimerAxis timerAxis = getTimerAxisByLineType();
        VolumeChartData chartData = new VolumeChartData(volumeEntries);
        chartData.setTimerAxis(timerAxis);

        AxisX axisX = createBottomAxis(dataProvider);

        chartData.setAxisXBottom(axisX);
        chartData.setLineColor(themeConfig.kline.volume_line_color);

        AxisY axisYLeft = chartData.getAxisYLeft();
        axisYLeft.setFormatter(VolumeValueFormatter.DEFAULT_FORMATTER);
        axisYLeft.setLabelColor(themeConfig.kline.left_axis_label_color);

        return chartData;
    }

    /**
     * A NORMAL failure shows the full reminder panel. Later failures only show a short toast while
     * the fragment is ready, and only for network errors.
     */
    private void showNetRemindIfNeed(QueryType queryType, Throwable throwable) {
        if (queryType == QueryType.NORMAL) {
            // 显示网络异常提示面板
            mainThreadHandler.post(showNetRemindRunnable);
        } else if (isReady()) {
            if (isNetworkException(throwable)) {
                // 暂时提示网络问题，并不消除原屏幕数据
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络较慢，请稍候...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Inflates the panel if needed just to hide it, so netRemindView is never null afterwards.
     */
    private void hideNetRemind() {
        initNetRemindView(getView());
        netRemindView.setVisibility(View.GONE);
    }

    /**
     * InterruptedIOException 不视为网络异常
     */
    private boolean isNetworkException(Throwable throwable) {
        // Matches the exact simple name. SocketTimeoutException extends InterruptedIOException but
        // has another name, so a timeout still counts as a network error.
        return !throwable.getClass().getSimpleName().equals("InterruptedIOException");
    }

    /**
     * Also updates the candlestick chart's axis when it exists; before the candlestick stub is
     * inflated only the base axis changes.
     */
    @Override
    protected void setTimerAxis() {
        super.setTimerAxis();
        if (kLineChartView != null) {
            kLineChartView.setTimerAxis(getTimerAxis());
        }
    }

    /**
     * Callbacks for the hosting screen. Index names are passed as the string codes used by the
     * index containers.
     */
    public interface ChartListener {

        //呼电
        void callPhone(LineType lineType, String index);

        //申请权限
        void onApplyPermission(LineType lineType, String index);

        //前往绑定手机号码
        void onBindPhone(LineType lineType, String index);

        //登录
        void onLogin(LineType lineType, String index);

        //注册
        void onRegister(LineType lineType, String index);

        //开户
        void onOpenAccount(LineType lineType, String index);

        //全屏
        void toLandscape(LineType lineType);

        //半屏
        void toPortrait(LineType lineType);

        //切换周期
        void onChangeLineType(LineType lineType);

        /**
         * K线参数点击进入
         */
        void onKLineEnterIndexSetting(LineType lineType, String index);

        /**
         * K线指标切换
         */
        void onKLineChangeIndexType(LineType lineType, String index);

        /**
         * 财经事件点击事件，参数为事件的 JSON
         */
        void onFinanceCalendarClick(String calendarJson);

        /**
         * 使用说明-QK
         */
        void onHowUseForQK();

        /**
         * 使用说明-TJ
         */
        void onHowUseForTJ();

        /**
         * 使用说明-QKT
         */
        void onHowUseForQKT();

        /**
         * 使用说明-BY
         */
        void onHowUseForBY();
    }

    /**
     * Each builder wraps one fragment, so every build call on it returns that same instance.
     */
    public static class ChartFragmentBuilder {
        ChartFragment chartFragment = new ChartFragment();
        QuoteData snapshoot;

        public ChartFragmentBuilder withCategoryId(String categoryId) {
            chartFragment.setCategoryId(categoryId);
            return this;
        }

        public ChartFragmentBuilder withBondCategory(String bondCategory) {
            chartFragment.setBondCategory(bondCategory);
            return this;
        }

        public ChartFragmentBuilder withShowTab(boolean showTab) {
            chartFragment.setShowTab(showTab);
            return this;
        }

        public ChartFragmentBuilder withDecimalDigits(int decimalDigits) {
            chartFragment.setDecimalDigits(decimalDigits);
            return this;
        }

        public ChartFragmentBuilder withLineType(String lineType) {
            chartFragment.setLineType(lineType);
            return this;
        }

        public ChartFragmentBuilder withHasVolume(boolean hasVolume) {
            chartFragment.setHasVolume(hasVolume);
            return this;
        }

        /**
         * The snapshot's date is fixed at once, before build stores it.
         */
        public ChartFragmentBuilder withSnapshoot(QuoteData snapshoot) {
            this.snapshoot = snapshoot;
            if (this.snapshoot != null) {
                this.snapshoot.fixDate();
            }
            return this;
        }

        /**
         * The snapshot goes into the shared avg provider for the category before the fragment is
         * attached, so the first drawing can already use that price. Call withCategoryId first,
         * since the provider lookup uses the fragment's category id.
         */
        public ChartFragment build() {
            if (snapshoot != null) {
                QuoteDataProvider provider = QuoteDataProviderFactory.getDataProvider(chartFragment.categoryId, avg);
                provider.setLatestQuotePrice(snapshoot);
            }
            return chartFragment;
        }
    }

}

/*
 * Checks the chart rules against a pinned clock and small hand-built series, one area per test:
 * how TimerAxis lays out sessions and bar starts, how a provider folds the latest quote into its
 * bars, ChartUtil's bar in progress, the gesture listener's window of visible bars and its paging
 * callback, and the MA, MACD and RSI results. Every series comes from the bar and list helpers,
 * which put all bars on the same Monday with open, high, low and close equal to the given close.
 * Tests that pin Joda's clock depend on tearDown to restore it.
 */
package com.nortevio.chart;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.chart.index.IndexLine;
import com.nortevio.chart.listener.KlineChartGestureListener;
import com.nortevio.chart.model.CategoryInfo;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.QuoteDataList;
import com.nortevio.chart.model.TimerAxis;
import com.nortevio.chart.util.ChartUtil;
import com.nortevio.chart.view.MainKlineChartView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the charts rest on: trading sessions and bar buckets, how the latest price joins a
 * series, the bar in progress, the window of bars a drag moves, and the index formulas.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    /**
     * Three sessions in trading order; the first crosses midnight, which is why a TD day built
     * from this template opens on the evening before.
     */
    private static final String SGE = "20:00-02:30;09:00-11:30;13:30-15:30";

    @After
    public void tearDown() {
        // setCurrentMillisFixed is global to Joda, so without this reset later tests in the same
        // JVM would keep seeing the pinned time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void sessionsFollowTheTemplateAndBarsCountTradingMinutesAcrossBreaks() {
        // Monday: a TD market's day opened on Friday evening.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 10, 0).getMillis());
        // With td true and the clock at Monday 10:00, the night session is placed on the previous
        // trading day's evening, so the weekend is skipped and the day opens on Friday at 20:00.
        TimerAxis td = TimerAxis.buildFromBondCategory(SGE, true);
        assertEquals(new DateTime(2026, 12, 11, 20, 0), td.getOpenTime());
        assertEquals(new DateTime(2026, 12, 14, 15, 30), td.getEndTime());
        // The 02:30 to 09:00 gap and the lunch break are not counted: 390 + 150 + 120 = 660
        // trading minutes.
        assertEquals(390 + 150 + 120, td.getTotalMinutes());
        // Bars count trading minutes from the open: 11:20 is 390 + 140 = 530 minutes in, 530 / 60
        // gives 8 full bars, so the bar starts 480 minutes in, which is 90 minutes into the 09:00
        // session, at 10:30.
        assertEquals(new DateTime(2026, 12, 14, 10, 30), td.getStartTime(new DateTime(2026, 12, 14, 11, 20), 60));
        // 13:40 is 390 + 150 + 10 = 550 minutes in, so the bar starts 540 minutes in; that
        // boundary is shown as 13:30, the start of the next session, not as 11:30.
        assertEquals(new DateTime(2026, 12, 14, 13, 30), td.getStartTime(new DateTime(2026, 12, 14, 13, 40), 60));
        // With 120-minute bars, 550 / 120 gives 4 full bars, so the bar starts at 480 minutes
        // (10:30) and spans the lunch break.
        assertEquals(new DateTime(2026, 12, 14, 10, 30), td.getStartTime(new DateTime(2026, 12, 14, 13, 40), 120));
        // A time in the break sits where the next session starts.
        assertEquals(new DateTime(2026, 12, 14, 9, 0).getMillis(), td.timeAt(td.indexOf(new DateTime(2026, 12, 14, 8, 0).getMillis())));

        // Saturday 02:00: a day running past midnight is still Friday's, opened on Friday.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 12, 2, 0).getMillis());
        TimerAxis spot = TimerAxis.buildFromBondCategory("06:00-04:00", false);
        assertEquals(new DateTime(2026, 12, 11, 6, 0), spot.getOpenTime());
        assertEquals(new DateTime(2026, 12, 12, 4, 0), spot.getEndTime());
        // The two-day axis adds the trading day before, so from a Friday day it opens on Thursday
        // at 06:00.
        assertEquals(new DateTime(2026, 12, 10, 6, 0), spot.returnOrCreateAvg2d().getOpenTime());
        // 06:00 to 04:00 is a 22-hour session, so two days make 2 × 1320 = 2640 minutes.
        assertEquals(2 * 22 * 60, spot.returnOrCreateAvg2d().getTotalMinutes());
    }

    @Test
    public void theLatestPriceReplacesItsBarFollowsLaterOnesAndSeriesMergeByTime() {
        QuoteDataProvider k5m = QuoteDataProviderFactory.getDataProvider("TEST.RULES", LineType.k5m);
        k5m.setDataList(list(bar(10, 0, 100), bar(10, 5, 101)));
        // A quote with the same time as the last bar replaces that bar's close: 100, 102.
        k5m.setLatestQuotePrice(bar(10, 5, 102));
        assertEquals(Arrays.asList(100f, 102f), closes(k5m.getQuoteDatasWithQuotePrice()));
        k5m.setLatestQuotePrice(bar(10, 10, 103));
        // The 10:05 bar shows 101 again, so the earlier quote was applied only to the returned
        // list, not written into the stored bars; a later time is appended.
        assertEquals(Arrays.asList(100f, 101f, 103f), closes(k5m.getQuoteDatasWithQuotePrice()));
        k5m.setLatestQuotePrice(bar(9, 55, 99));
        // A quote older than the last bar is left out, and the stored bars come back unchanged.
        assertEquals(Arrays.asList(100f, 101f), closes(k5m.getQuoteDatasWithQuotePrice()));
        k5m.clearLatestQuotePrice();
        // On equal times append lets the new bar win: 10:05 becomes 104 and 10:10 is added.
        k5m.append(list(bar(10, 5, 104), bar(10, 10, 105)));
        // On equal times preAppend keeps the stored bar: the 10:00 bar with close 0 does not
        // replace 100, and only 09:55 is added in front.
        k5m.preAppend(list(bar(9, 55, 98), bar(10, 0, 0)).data);
        assertEquals(Arrays.asList(98f, 100f, 104f, 105f), closes(k5m.getQuoteDatasWithQuotePrice()));

        QuoteDataProvider k1d = QuoteDataProviderFactory.getDataProvider("TEST.RULES", LineType.k1d);
        k1d.setDataList(list(bar(0, 0, 100)));
        QuoteData quote = bar(14, 30, 110);
        quote.totalVolume = 5000;
        // A daily series takes a quote on the same trade date into its one bar instead of adding
        // one, and the bar's volume comes from the quote's totalVolume.
        k1d.setLatestQuotePrice(quote);
        List<QuoteData> days = k1d.getQuoteDatasWithQuotePrice();
        assertEquals(1, days.size());
        assertEquals(110f, days.get(0).close, 0);
        assertEquals(5000f, days.get(0).volume, 0);

        QuoteDataProvider avg = QuoteDataProviderFactory.getDataProvider("TEST.RULES", LineType.avg);
        QuoteData high = bar(9, 1, 120);
        high.high = 125;
        // Only the middle bar's high is raised to 125; its low stays at 120.
        avg.setDataList(list(bar(9, 0, 100), high, bar(9, 2, 110)));
        // The intraday points fold into a single day bar: open from the first point, high and low
        // over all points, close from the last.
        QuoteData day = avg.getLastQuoteDataWithQuotePrice();
        assertEquals(100f, day.open, 0);
        assertEquals(125f, day.high, 0);
        assertEquals(100f, day.low, 0);
        assertEquals(110f, day.close, 0);
    }

    @Test
    public void theBarInProgressSpansItsBarsAndClosesAtThePrice() {
        QuoteData price = bar(10, 7, 106);
        QuoteData first = bar(10, 5, 103);
        first.open = 101;
        first.volume = 3;
        QuoteData second = bar(10, 6, 99);
        second.volume = 4;
        // The bar in progress keeps the first bar's time and open (10:05, 101); its high is the
        // highest of 103, 99 and 106, its low is 99, its close is the price, and its volume is 3 +
        // 4 = 7 (the price bar has volume 0).
        QuoteData bar = ChartUtil.computeQuoteDataByQuotePrice(price, list(first, second).data);
        assertEquals(first.tradeDate, bar.tradeDate);
        assertEquals(101f, bar.open, 0);
        assertEquals(106f, bar.high, 0);
        assertEquals(99f, bar.low, 0);
        assertEquals(106f, bar.close, 0);
        assertEquals(7f, bar.volume, 0);
    }

    @Test
    public void theWindowFollowsNewBarsOnlyAtTheEndAndADragPastTheStartAsksForHistory() {
        MainKlineChartView view = new MainKlineChartView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 600, 300);
        KlineChartGestureListener listener = new KlineChartGestureListener(new Handler(Looper.getMainLooper()));
        listener.registerObserver(view);
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        final int[] history = new int[1];
        listener.setPagingListener(new KlineChartGestureListener.OnPagingListener() {
            public void onQueryHistory() {
                history[0]++;
            }

            public void onQueryFuture() {
            }
        });
        // With 100 bars the window shows the last 60, starting at index 40.
        listener.initDataSize(100);
        assertEquals(40, listener.getStartIndex());
        // One new bar while the window is at the end moves it along: 41 to 100.
        listener.fixDataSize(101);
        assertEquals(41, listener.getStartIndex());
        assertEquals(100, listener.getEndIndex());
        // A 100 px drag moves the window back 10 bars, from 41 to 31 (10 px per bar in this 600 px
        // view).
        listener.onChartTranslate(move(), 100, 0);
        assertEquals(31, listener.getStartIndex());
        // Away from the end, a new bar leaves the window where it is.
        listener.fixDataSize(102);
        assertEquals(31, listener.getStartIndex());
        // 200 older bars are put in front (302 − 102), so the start index rises by 200, from 31 to
        // 231, and the same bars stay in view.
        listener.fixDataSizeForHistory(302);
        assertEquals(231, listener.getStartIndex());
        assertEquals(0, history[0]);
        // 3000 px is 300 bars, more than the 231 available, so the start stops at 0 and
        // onQueryHistory is called once.
        listener.onChartTranslate(move(), 10 * 300, 0);
        assertEquals(0, listener.getStartIndex());
        assertEquals(1, history[0]);
    }

    @Test
    public void indexesFollowTheirFormulas() {
        List<QuoteData> data = new ArrayList<QuoteData>();
        for (int i = 1; i <= 40; i++) {
            data.add(bar(9, i, i));
        }
        IndexLine ma = IndexFactory.getIndexLine("MA");
        ma.compute(data);
        // The first line is a 5-bar average: it is NaN before index 4, and at index 4 it is (1 + 2
        // + 3 + 4 + 5) / 5 = 3.
        assertTrue(Float.isNaN(ma.getLines().get(0)[3]));
        assertEquals(3f, ma.getLines().get(0)[4], 1e-4);
        // The third line averages 20 bars: at index 19 it is the mean of 1 to 20, which is 10.5.
        assertEquals(10.5f, ma.getLines().get(2)[19], 1e-4);
        IndexLine macd = IndexFactory.getIndexLine("MACD");
        macd.compute(data);
        // The MACD bar is twice the gap between the first and second lines.
        assertEquals(2 * (macd.getLines().get(0)[39] - macd.getLines().get(1)[39]), macd.getBars()[39], 1e-4);
        IndexLine rsi = IndexFactory.getIndexLine("RSI");
        rsi.compute(data);
        // The closes rise on every bar, so there are no losses and RSI reaches 100.
        assertEquals(100f, rsi.getLines().get(0)[39], 1e-4);
    }

    private static MotionEvent move() {
        long t = SystemClock.uptimeMillis();
        // Only the event's kind and position matter here; the drag distance is passed to
        // onChartTranslate on its own.
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 100, 0);
    }

    private static QuoteData bar(int hour, int minute, float close) {
        QuoteData bar = new QuoteData();
        bar.tradeDate = new DateTime(2026, 12, 14, hour, minute);
        bar.open = close;
        bar.high = close;
        bar.low = close;
        bar.close = close;
        return bar;
    }

    private static QuoteDataList list(QuoteData... bars) {
        QuoteDataList list = new QuoteDataList();
        list.info = new CategoryInfo();
        // Arrays.asList is fixed in size, so it is copied into an ArrayList so that the list can
        // be changed.
        list.data = new ArrayList<QuoteData>(Arrays.asList(bars));
        return list;
    }

    private static List<Float> closes(List<QuoteData> bars) {
        List<Float> closes = new ArrayList<Float>();
        for (QuoteData bar : bars) {
            closes.add(bar.close);
        }
        return closes;
    }
}

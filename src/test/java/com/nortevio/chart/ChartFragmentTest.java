/*
 * Runs the chart module in Robolectric against a back end for quote ID. Most tests open
 * QuoteDetailActivity and drive it: the intraday chart with its calendar, volume strip and pushes,
 * the K-line tabs and indexes with history loading, the MACD settings panel and the landscape
 * switch. Other tests host ChartFragment and HomeChartFragment in a bare FragmentActivity. The
 * helpers find views by their visible text, send synthetic touches and read what each chart was
 * given to draw through the field reflection helper. setUp connects the quote proxy and waits for
 * the snapshot, because several tests compare the charts with it.
 */
package com.nortevio.chart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.discover.calendar.CalendarDetailActivity;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.quote.QuoteDetailFragment;
import com.nortevio.chart.dataProvider.CalendarDataProvider;
import com.nortevio.chart.index.IndexFactory;
import com.nortevio.chart.model.AvgLineChartData;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.VolumeChartData;
import com.nortevio.chart.util.PreferencesUtil;
import com.nortevio.chart.view.AvgChartView;
import com.nortevio.chart.view.KlineChartView;
import com.nortevio.data.FinanceCalendar;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chart jobs through the quote detail screen (and the small chart of the trade and live
 * screens) against the local back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartFragmentTest {
    /**
     * The quote every detail screen is opened for, and whose snapshot the charts are checked
     * against.
     */
    private static final String ID = "NFXG.AG";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = AppHost.app();
        MessageProxy.getInstance().connect(app);
        // Waits up to 10000 for the snapshot, since the charts and assertions below read its
        // preClose, now and dateTime.
        AppHost.waitFor(() -> CategoryHelper.getSnapshotById(ID) != null, 10000);
    }

    @Test
    public void intradayChartShowsTheDaySeriesItsCalendarAndVolumeStripAndMovesOnWithPushes() throws Exception {
        ActivityController<QuoteDetailActivity> controller = open(null);
        Activity activity = controller.get();
        final AvgChartView chart = (AvgChartView) activity.findViewById(R.id.chart_module_chart_view);
        // The chart has no data until its series answer arrives, so the private data field is
        // polled before it is read.
        AppHost.waitFor(() -> field(chart, "data") != null, 10000);
        AvgLineChartData data = field(chart, "data");
        // The day series starts at the timer axis's open time.
        assertEquals(data.timerAxis.getOpenTime().getMillis(), data.points.get(0).tradeDate.getMillis());
        // Measured against the close the quote shows.
        assertEquals((float) CategoryHelper.getSnapshotById(ID).preClose, data.preClose, 0);

        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.calendar_pager);
        // Waits until the first calendar item's text begins with "1 ", which shows that the
        // calendar has loaded.
        AppHost.waitFor(() -> ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("1 "), 10000);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the item starts CalendarDetailActivity, and the parcelable it carries has the
        // first loaded calendar's title.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(CalendarDataProvider.getInstance().getFinanceCalendars().get(0).title,
                ((FinanceCalendar) detail.getParcelableExtra("financeCalendar")).title);

        click(activity.findViewById(R.id.avg_index_container), "成交量");
        View volume = activity.findViewById(R.id.avg_volume_chart);
        assertEquals(View.VISIBLE, volume.getVisibility());
        // Showing the volume strip hides the calendar pager in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.calendar_pager).getVisibility());
        // The volume strip has one entry per point of the day series.
        assertEquals(((AvgLineChartData) field(chart, "data")).points.size(), ((VolumeChartData) field(volume, "data")).entries.size());

        // The last point must come to match the pushed snapshot in both time and price, which
        // shows that pushes extend or update the series.
        AppHost.waitFor(() -> {
            List<QuoteData> points = ((AvgLineChartData) field(chart, "data")).points;
            QuoteData last = points.get(points.size() - 1);
            Quote quote = CategoryHelper.getSnapshotById(ID);
            return last.tradeDate.getMillis() == quote.dateTime && last.close == (float) quote.now;
        }, 10000);
        controller.pause().stop().destroy();
    }

    @Test
    public void klineTabsShowCandlesWithTheirIndexesAndDraggingBackLoadsHistory() throws Exception {
        ActivityController<QuoteDetailActivity> controller = open(null);
        Activity activity = controller.get();
        final KlineChartView main = showDayK(activity);
        KlineChartView sub = (KlineChartView) activity.findViewById(R.id.sub_kline_chart_view);
        // The K-line tab hides the intraday container.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_avg_chart_container).getVisibility());
        // The main chart opens on MA and the sub chart on VOLUME; MA draws three lines.
        assertEquals("MA", field(main, "index"));
        assertEquals("VOLUME", field(sub, "index"));
        assertEquals(3, IndexFactory.getIndexLine("MA").getLines().size());
        click(activity, "BOLL");
        click(activity, "MACD");
        // BOLL is taken by the main chart and MACD by the sub chart, so each tap changes only the
        // chart that owns that index.
        assertEquals("BOLL", field(main, "index"));
        assertEquals("MACD", field(sub, "index"));
        // The sub chart has one MACD bar per candle.
        assertEquals(((List) field(sub, "datas")).size(), IndexFactory.getIndexLine("MACD").getBars().length);
        // A pushed signal of an index not shown is dropped.
        Qiankun qiankun = new Qiankun();
        qiankun.sid = ID;
        qiankun.field = "QK";
        qiankun.period = "k1d";
        ((QuoteDetailFragment) ((BaseActivity) activity).getCurrentFragment()).onQiankun(qiankun);

        final int size = ((List) field(main, "datas")).size();
        // Forty moves of 60 px to the right drag the chart back in time, from x 10 to x 2410,
        // which asks for older candles.
        drag(main, 40, 60);
        AppHost.waitFor(() -> ((List) field(main, "datas")).size() > size, 10000);
        int added = ((List) field(main, "datas")).size() - size;
        // startIndex equals the number of candles added, so going from 200 to 300 candles must
        // leave startIndex at 100.
        assertEquals(added, (int) (Integer) field(main, "startIndex"));
        controller.pause().stop().destroy();
    }

    @Test
    public void macdSettingsKeepConfirmedValuesDropCancelledOnesAndResetToDefaults() throws Exception {
        ActivityController<QuoteDetailActivity> controller = open(null);
        Activity activity = controller.get();
        showDayK(activity);
        click(activity, "MACD");
        // The DIF line is cloned, so it can be compared after the new settings are computed.
        float[] dif = IndexFactory.getIndexLine("MACD").getLines().get(0).clone();

        View panel = openSetting(activity);
        TextView fast = (TextView) panel.findViewById(R.id.tv_index_value_0);
        assertEquals("12", fast.getText().toString());
        // A tap at a quarter of the fast bar's width must move its value away from the default 12.
        touch(panel.findViewById(R.id.sb_setter_0), 0.25f);
        int chosen = Integer.parseInt(fast.getText().toString());
        assertNotEquals(12, chosen);
        panel.findViewById(R.id.chart_setting_confirm).performClick();
        // Confirming writes the value both to the live index config and to the preferences saved
        // for this quote, k1d and MACD, and the DIF line is computed again.
        assertEquals(chosen, IndexFactory.getIndexConfig("MACD").getIndexValues()[0]);
        assertEquals(chosen, PreferencesUtil.getIndexSetting(app, ID, LineType.k1d, "MACD")[0]);
        assertFalse(Arrays.equals(dif, IndexFactory.getIndexLine("MACD").getLines().get(0)));

        panel = openSetting(activity);
        // The slow value is moved with a tap at 90% of the bar's width and then cancelled: the
        // config keeps 26 and the label shows 26 again.
        touch(panel.findViewById(R.id.sb_setter_1), 0.9f);
        panel.findViewById(R.id.chart_setting_cancel).performClick();
        assertEquals(26, IndexFactory.getIndexConfig("MACD").getIndexValues()[1]);
        assertEquals("26", ((TextView) panel.findViewById(R.id.tv_index_value_1)).getText().toString());

        panel = openSetting(activity);
        panel.findViewById(R.id.chart_setting_reset).performClick();
        // Reset puts the labels back to the defaults; the label read from the first panel shows 12
        // here.
        assertEquals("12", fast.getText().toString());
        panel.findViewById(R.id.chart_setting_confirm).performClick();
        // Confirming after reset saves the defaults 12, 26 and 9.
        assertArrayEquals(new int[]{12, 26, 9}, PreferencesUtil.getIndexSetting(app, ID, LineType.k1d, "MACD"));
        controller.pause().stop().destroy();
    }

    @Test
    public void chartTurnsToLandscapeAndBackOnItsLineTypeAndAKlineTypeExtraOpensOnIt() throws Exception {
        ActivityController<QuoteDetailActivity> controller = open(null);
        Activity activity = controller.get();
        click(activity, "周K");
        activity.findViewById(R.id.ll_kline_chart_container).findViewById(R.id.iv_to_landscape).performClick();
        // The landscape button only asks for landscape; the configuration change is simulated
        // below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        // The change recreates the activity, so the controller has to be asked for the new one.
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_type_tab_container).getVisibility());
        // The week K line type chosen in portrait is kept after the recreate, and the line type
        // tabs are shown in landscape.
        final KlineChartView main = (KlineChartView) activity.findViewById(R.id.chart_module_kline_chart_view);
        AppHost.waitFor(() -> !((List) field(main, "datas")).isEmpty(), 10000);
        assertEquals(LineType.k1w, field(main, "lineType"));
        long t = SystemClock.uptimeMillis();
        // Two taps at (50, 50), down to up 50 ms and the second one 150 ms after the first, make a
        // double tap, which asks for portrait again.
        for (int i = 0; i < 2; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150 + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        AppHost.idle(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("+port");
        // Opened with the klineType extra k1M, the screen goes straight to the month K line.
        controller = open("k1M");
        final KlineChartView monthly = (KlineChartView) controller.get().findViewById(R.id.chart_module_kline_chart_view);
        AppHost.waitFor(() -> !((List) field(monthly, "datas")).isEmpty(), 10000);
        assertEquals(LineType.k1M, field(monthly, "lineType"));
        View month = find(controller.get().getWindow().getDecorView(), "月K");
        View tabs = controller.get().findViewById(R.id.line_type_tab_container);
        // The month tab is selected, and its right edge lies within the tabs' scrolled window, so
        // the tab strip has scrolled to show it.
        assertTrue(month.isSelected() && month.getRight() <= tabs.getScrollX() + tabs.getWidth());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedLoadShowsTheNetReminderAndATapLoadsAgain() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // NFXG.XX is used for a load that fails; the test waits for the net reminder that this
        // failure shows.
        add(activity, new ChartFragment.ChartFragmentBuilder().withCategoryId("NFXG.XX").withBondCategory("06:00-04:00")
                .withShowTab(true).withDecimalDigits(0).build());
        AppHost.waitFor(() -> activity.findViewById(R.id.rl_net_remind) != null
                && activity.findViewById(R.id.rl_net_remind).getVisibility() == View.VISIBLE, 10000);
        final View remind = activity.findViewById(R.id.rl_net_remind);
        remind.performClick();
        // A tap hides the reminder at once and loads again, and the reminder comes back when that
        // load fails too.
        assertEquals(View.GONE, remind.getVisibility());
        AppHost.waitFor(() -> remind.getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void aChartWithoutTabsTakesAPermissionChange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built without withShowTab, this chart takes the permission change and stays added.
        ChartFragment chart = new ChartFragment.ChartFragmentBuilder().withCategoryId(ID)
                .withBondCategory(CategoryHelper.getCategoryById(app, ID).bondCategory).withDecimalDigits(0).build();
        add(activity, chart);
        chart.notifyUserPermissionChanged();
        AppHost.idle(10);
        assertTrue(chart.isAdded());
    }

    @Test
    public void homeChartShowsTheDayOfTheCategoryItIsStartedFor() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeChartFragment chart = new HomeChartFragment.ChartFragmentBuilder().build();
        add(activity, chart);
        // The home chart loads nothing until start gives it a category, that category's
        // bondCategory and 2.
        chart.start("SGE.AUTD", CategoryHelper.getCategoryById(app, "SGE.AUTD").bondCategory, 2);
        final View view = chart.getView().findViewById(R.id.chart_module_chart_view);
        AppHost.waitFor(() -> field(view, "data") != null, 10000);
        AvgLineChartData data = field(view, "data");
        // The day series belongs to the category it was started for and begins at the open time.
        assertEquals("SGE.AUTD", data.points.get(0).sid);
        assertEquals(data.timerAxis.getOpenTime().getMillis(), data.points.get(0).tradeDate.getMillis());
        chart.stop();
    }

    private ActivityController<QuoteDetailActivity> open(String klineType) {
        Intent intent = new Intent(app, QuoteDetailActivity.class).putExtra("category_id", ID);
        if (klineType != null) {
            intent.putExtra("klineType", klineType);
        }
        // setup() takes the screen through create, start and resume; the optional klineType extra
        // picks the starting K line.
        return Robolectric.buildActivity(QuoteDetailActivity.class, intent).setup();
    }

    private static KlineChartView showDayK(Activity activity) throws Exception {
        click(activity, "日K");
        final KlineChartView main = (KlineChartView) activity.findViewById(R.id.chart_module_kline_chart_view);
        // Day K is counted as loaded once 200 candles are in, and the index and drag tests rely on
        // that many.
        AppHost.waitFor(() -> ((List) field(main, "datas")).size() >= 200, 10000);
        return main;
    }

    private static View openSetting(Activity activity) {
        click(activity, "参数");
        AppHost.idle(50);
        // The settings panel is the latest popup window; the 50 ms idle lets it show before its
        // content view is taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void add(FragmentActivity activity, Fragment fragment) {
        // commitNow adds the fragment at once, and the short idle then runs the work it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.idle(10);
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        // Throws a NullPointerException if no visible TextView carries the text; the idle runs
        // what the click posted.
        find(root, text).performClick();
        AppHost.idle(10);
    }

    private static View find(View view, String text) {
        // A view that is GONE or INVISIBLE is skipped with all its children, so a hidden view with
        // the same text is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Any TextView matches, Buttons included, but only on the exact text; the first match
        // found depth first is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drag(View view, int moves, float step) {
        long t = SystemClock.uptimeMillis();
        // The drag runs along the view's middle row; each move is 10 ms after the last and step px
        // further right.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 10 + 10, MotionEvent.ACTION_UP, 10 + moves * step, y, 0));
    }

    private static void touch(View view, float fraction) {
        long t = SystemClock.uptimeMillis();
        // Taps at that fraction of the width, 10 px down; on a 400 px wide bar 0.25 gives x 100.
        float x = view.getWidth() * fraction;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** A private field of a chart view: what it was given to draw. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        // Walks from the object's class up through its superclasses and returns the first declared
        // field with that name. The cast is unchecked, so a wrong T fails with a
        // ClassCastException in the caller.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

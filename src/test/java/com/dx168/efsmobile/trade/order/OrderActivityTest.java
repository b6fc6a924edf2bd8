/*
 * Drives OrderActivity, whose two OrderHistoryFragment pages are told apart by their
 * IS_COMMIT_HISTORY argument: true lists fills as CommitOrder rows, false lists delegate orders as
 * DelegateOrder rows. The helpers find a page, flatten its adapter into non-null rows, find a
 * delegate row by serial number, and pick a day through the date dialog the right action opens.
 * Tests seed orders before open(), check today's rows and a cancel from the list, page through a
 * past day's fills without duplicates, and follow an empty day's jump-to-trade button to a
 * HistoryToBuyEvent on BusProvider and a finishing activity. setUp logs in and tearDown ends the
 * session.
 */
package com.dx168.efsmobile.trade.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.trade.order.widget.LoadMoreStickyListView;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.squareup.otto.Subscribe;
import com.squareup.timessquare.CalendarPickerView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderActivityTest {
    /**
     * Null until open() runs; every helper reads it.
     */
    private OrderActivity activity;

    @After
    public void tearDown() throws Exception {
        TradeSession.end();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        TradeSession.login();
    }

    private void open() {
        // TAB_INDEX 0 opens the activity on its first tab.
        activity = AppHost.start(OrderActivity.class,
                new Intent(AppHost.app(), OrderActivity.class).putExtra(OrderActivity.TAB_INDEX, 0));
    }

    /**
     * The first OrderHistoryFragment whose flag equals commits; failing the test if none is
     * attached.
     */
    private View page(boolean commits) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderHistoryFragment
                    && fragment.getArguments().getBoolean("IS_COMMIT_HISTORY") == commits) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page");
    }

    private List<Object> rows(boolean commits) {
        // Before the list has an adapter the loop guard yields an empty list, and null items are
        // skipped so only real rows are counted.
        ListAdapter adapter = ((LoadMoreStickyListView) page(commits).findViewById(R.id.lv_list)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                rows.add(adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The delegate row of that order, or -1. */
    private int position(String serialNo) {
        List<Object> rows = rows(false);
        for (int i = 0; i < rows.size(); i++) {
            if (((DelegateOrder) rows.get(i)).serialNo.equals(serialNo)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search in child order, checking the view itself before its children; null when
     * nothing matches.
     */
    private static <T> T findType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void pickDate(LocalDate day) {
        activity.onRightActionClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The calendar is found somewhere inside the dialog's decor view; the neutral button then
        // applies the picked day.
        findType(dialog.getWindow().getDecorView(), CalendarPickerView.class).selectDate(day.toDate());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void listsTodaysFillsAndOrdersAndCancelsFromTheList() throws Exception {
        // One filled market buy gives today a fill row; the limit buy below gives a delegate row
        // to cancel.
        TradeSession.marketOrder(BuyOrSalType.BUY, 1);
        // Priced 9% under the previous close and rounded up, e.g. a previous close of 5000 gives
        // 4550, so the buy can still be open when the cancel runs.
        double low = Math.ceil(TradeSession.backend().market.preClose(TradeSession.QUOTE_ID) * 0.91);
        final String serialNo = TradeSession.order(BuyOrSalType.BUY, 1, low, true).serialNo;
        open();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(true).isEmpty() && position(serialNo) >= 0;
            }
        }, 15000);
        String today = LocalDate.now().toString("yyyyMMdd");
        // Fill rows carry their day as yyyyMMdd, so the first row must be dated today.
        assertEquals(today, ((CommitOrder) rows(true).get(0)).date);

        LoadMoreStickyListView list = (LoadMoreStickyListView) page(false).findViewById(R.id.lv_list);
        // setSelection brings the row on screen and the idle lets layout run; the child index is
        // the row position less the first visible position.
        list.setSelection(position(serialNo));
        AppHost.idle(500);
        View row = list.getWrappedList().getChildAt(position(serialNo) - list.getFirstVisiblePosition());
        row.findViewById(R.id.cancel_bid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int position = position(serialNo);
                // The cancelled order stays in the list with state CANCELED, found again by serial
                // number since its position may change.
                return position >= 0 && ((DelegateOrder) rows(false).get(position)).cstatus == DelegateState.CANCELED;
            }
        }, 15000);
    }

    @Test
    public void showsAPickedDayPageByPageAndLeadsAnEmptyDayBackToBuy() throws Exception {
        open();
        // Both pages must finish their first load, with progress icons hidden, before a date is
        // picked.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !page(true).findViewById(R.id.iv_progress).isShown()
                        && !page(false).findViewById(R.id.iv_progress).isShown();
            }
        }, 15000);
        // Two days back is the day with the seeded page-plus of fills.
        final LocalDate past = LocalDate.now().minusDays(2);
        pickDate(past);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Object> rows = rows(true);
                return !rows.isEmpty() && past.toString("yyyyMMdd").equals(((CommitOrder) rows.get(0)).date);
            }
        }, 15000);
        // The seed's busiest day holds more fills than a page: the rest come when the list ends.
        assertEquals(20, rows(true).size());
        LoadMoreStickyListView list = (LoadMoreStickyListView) page(true).findViewById(R.id.lv_list);
        // Selecting index 19, the last row of the first page, reaches the list end and loads the
        // next page.
        list.setSelection(19);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(true).size() > 20;
            }
        }, 15000);
        // Set.add returns false on a repeated contNo, so a page delivered twice fails here, and
        // every row must keep the picked day.
        Set<String> fills = new HashSet<>();
        for (Object row : rows(true)) {
            assertEquals(past.toString("yyyyMMdd"), ((CommitOrder) row).date);
            assertTrue(fills.add(((CommitOrder) row).contNo));
        }

        final List<Object> events = new ArrayList<>();
        // Records each HistoryToBuyEvent posted on the bus so the count can be checked after the
        // click.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void onHistoryToBuy(OrderActivity.HistoryToBuyEvent event) {
                events.add(event);
            }
        });
        // Yesterday has no fills, so the fills page shows its jump-to-trade button instead of
        // rows.
        pickDate(LocalDate.now().minusDays(1));
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(true).findViewById(R.id.btn_jumpToTrade).isShown();
            }
        }, 15000);
        page(true).findViewById(R.id.btn_jumpToTrade).performClick();
        // One click both finishes the activity and posts exactly one event.
        assertTrue(activity.isFinishing());
        assertEquals(1, events.size());
    }
}

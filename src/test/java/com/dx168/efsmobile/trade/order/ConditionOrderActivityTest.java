/*
 * Drives ConditionOrderActivity under Robolectric against a logged-in TradeSession, checking form
 * refusals, creating a condition order through the confirm dialog, reading it back from the
 * RecyclerView and cancelling it, a met condition turning into a delegate order and a holding, the
 * lots range still following the price after a stop and restart, and the INTENT_CATEGORY extra
 * choosing the shown category. setUp must finish first: it resets AppHost, logs in, builds the
 * activity, waits until the range label and the list's state row are both loaded, then records the
 * maximum lots. tearDown ends the session after every test.
 */
package com.dx168.efsmobile.trade.order;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.trade.TradeApi;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Condition orders (job 5): the form's checks, create, list and cancel, and a condition the price
 * meets becoming an order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConditionOrderActivityTest {
    /**
     * Kept alongside the activity so a test can drive the activity's lifecycle by hand.
     */
    private ActivityController<ConditionOrderActivity> controller;
    private ConditionOrderActivity activity;
    /**
     * The category of TradeSession.QUOTE_ID, which the rise-stop and drop-stop calculations take.
     */
    private Category category;
    /**
     * Maximum lots parsed in setUp; tests use max + 1 as an over-limit lot count and watch for the
     * range changing away from it.
     */
    private int max;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        TradeSession.login();
        category = CategoryHelper.getCategoryById(AppHost.app(), TradeSession.QUOTE_ID);
        controller = Robolectric.buildActivity(ConditionOrderActivity.class, new Intent(AppHost.app(), ConditionOrderActivity.class)).setup();
        activity = controller.get();
        // A range ending in "：0" is not computed yet, and a null statusRow means the list has not
        // drawn its single state row, so max is only read once both hold.
        AppHost.waitFor(() -> !text(R.id.tv_entrusted_number_range).endsWith("：0") && statusRow() != null, 15000);
        String range = text(R.id.tv_entrusted_number_range);
        // Takes the digits after the full-width colon, so a label ending in "：20" gives max 20.
        max = Integer.parseInt(range.substring(range.indexOf('：') + 1));
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.end();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The text of the list's state row (loading, empty or error), or null while orders show. */
    private String statusRow() {
        // Only a list with exactly one child can hold the state row, and only if that child has
        // tv_status; an order row without it, or two or more children, give null.
        View row = list().getChildCount() == 1 ? list().getChildAt(0).findViewById(R.id.tv_status) : null;
        return row == null ? null : ((TextView) row).getText().toString();
    }

    /**
     * An empty string leaves a field empty, which is how the first test reaches the
     * missing-trigger toast.
     */
    private void fill(String trigger, String price, String lots) {
        ((NumberSettingView) activity.findViewById(R.id.et_target_price)).setValue(trigger);
        ((NumberSettingView) activity.findViewById(R.id.et_real_price)).setValue(price);
        ((NumberSettingView) activity.findViewById(R.id.tv_entrusred_number)).setValue(lots);
    }

    /** Butter Knife takes one click per frame, hence the idle after it. */
    private void operate() {
        activity.findViewById(R.id.btn_operate).performClick();
        AppHost.idle(50);
    }

    /**
     * Relies on operate() having opened the confirm dialog; after a refused form getLatestDialog
     * returns null and the click would throw.
     */
    private void submit() {
        operate();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void refusesEmptyFieldsAndTooManyLotsThenCreatesListsAndCancels() throws Exception {
        // Trigger prices use the rise stop formatted with no decimals; the entrust price uses the
        // current price.
        String high = QuoteUtil.format(TradeUtil.calcRiseStop(activity, category), 0);
        String now = QuoteUtil.format(TradeSession.price(), 0);
        fill("", now, "1");
        operate();
        assertEquals("请输入触发价格", ShadowToast.getTextOfLatestToast());
        fill(high, now, String.valueOf(max + 1));
        operate();
        assertEquals("请输入有效手数", ShadowToast.getTextOfLatestToast());
        // Neither refused click may have opened the confirm dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Last price ≥ the rise stop: listed, and not met.
        ((ViewGroup) activity.findViewById(R.id.switch_condition)).getChildAt(1).performClick();
        // The condition switch now sits on its second choice, which the assertion below reads back
        // as "≥".
        fill(high, now, "1");
        submit();
        // Waits for the state row to go and exactly one order row to take its place.
        AppHost.waitFor(() -> statusRow() == null && list().getChildCount() == 1, 15000);
        View row = list().getChildAt(0);
        String condition = ((TextView) row.findViewById(R.id.tv_condition)).getText().toString();
        assertTrue(condition.startsWith("≥"));
        // Compared as doubles with delta 0, so the row may format decimals differently but must
        // carry exactly the rise stop.
        assertEquals(Double.parseDouble(high), Double.parseDouble(condition.substring(1)), 0);
        assertEquals("买入", ((TextView) row.findViewById(R.id.tv_direction)).getText().toString());

        // Cancel opens a confirm dialog; only its tv_confirm sends the cancel, after which the
        // list falls back to its empty state text.
        row.findViewById(R.id.tv_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.tv_confirm).performClick();
        AppHost.waitFor(() -> "暂无条件单".equals(statusRow()), 15000);
    }

    @Test
    public void aConditionThePriceMeetsBecomesAnOrder() throws Exception {
        // The delegate count before submitting, so the wait below asks for exactly one new order
        // whatever already existed.
        final int orders = TradeApi.getDelegateOrders().toBlocking().first().datas.size();
        // Last price ≤ the rise stop holds at the next price; the buy at the rise stop then fills.
        String high = QuoteUtil.format(TradeUtil.calcRiseStop(activity, category), 0);
        // The switch is left on its default choice here, with trigger and entrust price both at
        // the rise stop.
        fill(high, high, "1");
        submit();
        AppHost.waitFor(() -> TradeApi.getDelegateOrders().toBlocking().first().datas.size() == orders + 1
                && !TradeApi.getHoldingOrders().toBlocking().first().datas.isEmpty(), 15000);
        // Once the order exists the triggered condition must no longer be listed.
        assertTrue(TradeApi.getConditionOrders().toBlocking().first().datas.isEmpty());
    }

    @Test
    public void afterLeavingAndComingBackTheMaximumStillFollowsThePrice() throws Exception {
        // A full pause, stop, restart, start and resume, as when the user leaves the screen and
        // returns.
        controller.pause().stop().restart().start().resume();
        ((NumberSettingView) activity.findViewById(R.id.et_real_price))
                .setValue(QuoteUtil.format(TradeUtil.calcDropStop(activity, category), 0));
        // Moving the entrust price to the drop stop must move the range label away from the max
        // read in setUp.
        AppHost.waitFor(() -> !text(R.id.tv_entrusted_number_range).endsWith("：" + max), 15000);
    }

    @Test
    public void opensOnTheCategoryItWasGiven() throws Exception {
        // Index 1 of market "NFXG" gives a category other than the one the default screen opens
        // on.
        Category second = CategoryHelper.getCategoriesByMarket(AppHost.app(), "NFXG").get(1);
        ConditionOrderActivity other = AppHost.start(ConditionOrderActivity.class, new Intent(AppHost.app(),
                ConditionOrderActivity.class).putExtra(ConditionOrderActivity.INTENT_CATEGORY, second));
        assertEquals(second.name, ((TextView) other.findViewById(R.id.tv_category)).getText().toString());
    }
}

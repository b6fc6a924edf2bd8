/*
 * Drives the buy and sell form in CreateOrderActivity under Robolectric against a logged-in trade
 * session, reading results back from the form's views, its dialogs and toasts, and from blocking
 * TradeApi calls. setUp must run first: it resets AppHost, logs in, flattens and loads the
 * category that TradeUtil needs for fees, limits and maximum volumes. Each test calls open(),
 * which starts the activity and waits until price, maximum and today's orders have loaded, so
 * later reads see server data and not blanks. The waits of up to 120 seconds are for live quote
 * moves.
 */
package com.dx168.efsmobile.trade.create;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.trade.TradeApi;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buy and sell forms (jobs 1, 2, 3 and 6): five levels and quote, limit and market orders with
 * their confirm dialog, the share buttons and the maximum the funds allow, today's pending orders
 * and cancelling one, and the closed-market cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateOrderActivityTest {
    /**
     * Set by open() and read by every view helper, so those helpers only work after open() has run
     * in the same test.
     */
    private CreateOrderActivity activity;
    /**
     * The quote category for TradeSession.QUOTE_ID; TradeUtil takes it to derive fees, the rise
     * and drop stops and the sell maximum that the form must match.
     */
    private Category category;

    @Before
    public void setUp() throws Exception {
        // The order matters: AppHost is reset before the session logs in, and the session is
        // flattened before any test counts held lots or orders.
        AppHost.reset();
        TradeSession.login();
        TradeSession.flatten();
        category = CategoryHelper.getCategoryById(AppHost.app(), TradeSession.QUOTE_ID);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the session after every test, including failed ones, so that the next setUp starts
        // from a login.
        TradeSession.end();
    }

    /**
     * Starts the form for BUY or SELL and blocks for up to 15 seconds until the three loaded signs
     * hold together.
     */
    private void open(Operation operation) throws Exception {
        activity = AppHost.start(CreateOrderActivity.class, CreateOrderActivity.buildIntent(AppHost.app(), operation));
        // Loaded: price and maximum known, today's orders shown.
        AppHost.waitFor(() -> number(setting(R.id.price_setting).getValue()) > 0 && maxVolume() > 0
                && activity.findViewById(R.id.ll_trade_progress).getVisibility() == View.GONE, 15000);
    }

    /**
     * Casts without a check, so an id whose view is not a NumberSettingView fails with a
     * ClassCastException.
     */
    private NumberSettingView setting(int id) {
        return (NumberSettingView) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Turns field text into a number, with 0 for anything unparsable such as an empty or
     * placeholder field, so a wait on a price above 0 keeps polling until a real price appears;
     * "4000" gives 4000.0.
     */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Integer.parseInt throws on text that is not a whole number, so this is read only where the
     * maximum is expected to have loaded.
     */
    private int maxVolume() {
        return Integer.parseInt(text(R.id.max_volume_value));
    }

    /**
     * Today's orders; the adapter's item count is the number of orders and the children are only
     * the rows laid out.
     */
    private RecyclerView entrusts() {
        return (RecyclerView) activity.findViewById(R.id.rl_today_entrust_container);
    }

    /**
     * Calls getFund again and blocks for its first value on each call, so a polled condition sees
     * later margin and free money.
     */
    private Fund fund() {
        return TradeApi.getFund().toBlocking().first();
    }

    /**
     * Adds goodsNum over the holdings whose wareId equals TradeSession.WARE; other wares add 0 and
     * an empty list gives 0.
     */
    private int held() {
        int lots = 0;
        for (HoldingOrder holding : TradeApi.getHoldingOrders().toBlocking().first().datas) {
            lots += TradeSession.WARE.equals(holding.wareId) ? holding.goodsNum : 0;
        }
        return lots;
    }

    /**
     * Clicks buy and returns the latest dialog, which is the confirm dialog when the form accepted
     * the input.
     */
    private Dialog clickBuy() {
        activity.findViewById(R.id.btn_buy).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyShowsTheQuoteAndLevelsConfirmsWithFeeAndFills() throws Exception {
        open(Operation.BUY);
        ViewGroup sells = (ViewGroup) activity.findViewById(R.id.ll_sell_container);
        // Child 4 of the sell container is the row labelled sell 1, and the form's price starts at
        // that row's price.
        final TextView sell1 = (TextView) sells.getChildAt(4).findViewById(R.id.tv_price);
        assertEquals("卖1", ((TextView) sells.getChildAt(4).findViewById(R.id.tv_label)).getText().toString());
        assertEquals(sell1.getText().toString(), setting(R.id.price_setting).getValue());
        // The order count and margin are taken before the buy so that the wait below can require
        // exactly one new order and a larger margin.
        final int orders = entrusts().getAdapter().getItemCount();
        final double bail = fund().bailMoney;

        setting(R.id.volume_setting).setValue("2");
        Dialog dialog = clickBuy();
        String price = text(dialog, R.id.tv_price);
        assertEquals("2", text(dialog, R.id.tv_volume));
        // The fee is recomputed from the dialog's own price for 2 lots and compared as
        // String.valueOf text, so the dialog must show it in that exact form.
        assertEquals(String.valueOf(TradeUtil.calcFee(activity, category, number(price), 2)), text(dialog, R.id.tv_fee));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A single wait for all three effects of the fill: one more order row, 2 lots held and
        // more margin in use.
        AppHost.waitFor(() -> entrusts().getAdapter().getItemCount() == orders + 1 && held() == 2 && fund().bailMoney > bail, 15000);
        // After a successful order the volume field is set back to "0".
        assertEquals("0", setting(R.id.volume_setting).getValue());

        final String first = text(R.id.tv_quote_now);
        final String firstLevel = sell1.getText().toString();
        // Both the current quote and the sell 1 level must change, which proves that live prices
        // keep updating the page after an order.
        AppHost.waitFor(() -> !text(R.id.tv_quote_now).equals(first) && !sell1.getText().toString().equals(firstLevel), 120000);
    }

    @Test
    public void refusesVolumeZeroAndPricesOutsideTheDayLimits() throws Exception {
        open(Operation.BUY);
        setting(R.id.volume_setting).setValue("0");
        // With a volume of 0 the buy button is disabled, so no dialog can open.
        assertFalse(activity.findViewById(R.id.btn_buy).isEnabled());

        // Keyed in past the rise stop, the price stays at the rise stop.
        NumberSettingView price = setting(R.id.price_setting);
        // Clicking the input opens the app's own keyboard as a popup window whose content holds
        // the key rows.
        price.findViewById(R.id.et_input).performClick();
        ViewGroup keyboard = (ViewGroup) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        // Six presses of 9 give 999999, far above any rise stop, so the field is expected to show
        // the top of the price range.
        for (int i = 0; i < 6; i++) {
            press(keyboard, "9");
        }
        assertEquals(text(R.id.price_range_value_max), price.getValue());

        // A price under the drop stop is refused by the trade server with its reason.
        price.setValue(QuoteUtil.format(TradeUtil.calcDropStop(activity, category) - 10, 0));
        setting(R.id.volume_setting).setValue("1");
        clickBuy().findViewById(R.id.tv_confirm).performClick();
        AppHost.waitFor(() -> "委托价格超出涨跌停范围".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /**
     * Searches each row of the popup keyboard for a key whose text equals the label and clicks the
     * first match; if no key matches it throws an AssertionError, so a missing key fails the test
     * and is not skipped.
     */
    private static void press(ViewGroup keyboard, String label) {
        for (int row = 0; row < keyboard.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (label.equals(((TextView) keys.getChildAt(i)).getText().toString())) {
                    keys.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void marketBuyFollowsLivePricesAndFillsAtTheCurrentPrice() throws Exception {
        open(Operation.BUY);
        // Opens the price type popup and picks the market price entry; the label then reads as a
        // market buy.
        activity.findViewById(R.id.ll_price_type).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_marketPrice).performClick();
        assertEquals("市价买入", text(R.id.tv_price_type));
        setting(R.id.volume_setting).setValue("1");

        Dialog dialog = clickBuy();
        // The market price hint is shown in the confirm dialog only for market orders.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_market_price_hint).getVisibility());
        final TextView price = (TextView) dialog.findViewById(R.id.tv_price);
        final String first = price.getText().toString();
        // While the dialog is open its price follows the live quote, so the wait lasts until that
        // text changes.
        AppHost.waitFor(() -> !price.getText().toString().equals(first), 120000);
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppHost.waitFor(() -> held() == 1, 15000);
        HoldingOrder holding = TradeApi.getHoldingOrders().toBlocking().first().datas.get(0);
        // The average buy price must lie within 0.2% of the current price; at 4000, for example,
        // the allowed deviation is 8.
        assertEquals(TradeSession.price(), holding.bavgPrice, TradeSession.price() * 0.002);
    }

    @Test
    public void buyingTheMaximumTheFormOffersIsTaken() throws Exception {
        open(Operation.BUY);
        final int orders = entrusts().getAdapter().getItemCount();
        // The all-shares button sets the volume to the maximum the form shows, and the server must
        // take that order as one more row.
        activity.findViewById(R.id.tv_all).performClick();
        clickBuy().findViewById(R.id.tv_confirm).performClick();
        AppHost.waitFor(() -> entrusts().getAdapter().getItemCount() == orders + 1, 15000);
    }

    @Test
    public void sellShareButtonsFillTheVolumeFromTheMaximumTheFundsAllow() throws Exception {
        open(Operation.SELL);
        NumberSettingView price = setting(R.id.price_setting);
        price.isChanged = true;
        price.setValue("4000");
        Fund fund = fund();
        // The shown maximum must equal TradeUtil's result for the free money, a price of 4000, the
        // financing amount and zeros for the last three arguments.
        int max = TradeUtil.calcMaxVolumeOfSell(activity, category, fund.enableMoney, 4000, fund.financing, 0, 0, 0);
        assertEquals(max, maxVolume());

        NumberSettingView volume = setting(R.id.volume_setting);
        // Butter Knife takes one click per frame, hence the idle after each.
        activity.findViewById(R.id.tv_one_third).performClick();
        AppHost.idle(50);
        // The share buttons use integer division of the maximum: with a maximum of 10, one third
        // gives 3, one half gives 5 and all gives 10.
        assertEquals(String.valueOf(max / 3), volume.getValue());
        activity.findViewById(R.id.tv_one_second).performClick();
        AppHost.idle(50);
        assertEquals(String.valueOf(max / 2), volume.getValue());
        activity.findViewById(R.id.tv_all).performClick();
        assertEquals(String.valueOf(max), volume.getValue());
    }

    @Test
    public void everyPendingOrderIsListedAndCancellingOneFreesItsMargin() throws Exception {
        // Orders at the drop stop, formatted with no decimals, are the ones that stay pending, so
        // each one can be cancelled later.
        final String low = QuoteUtil.format(TradeUtil.calcDropStop(AppHost.app(), category), 0);
        for (int i = 0; i < 4; i++) {
            TradeSession.order(BuyOrSalType.BUY, 1, number(low), true);
        }
        // Free money is read after four orders and before the fifth, so cancelling one order must
        // bring it back to this value.
        final double free = fund().enableMoney;
        TradeSession.order(BuyOrSalType.BUY, 1, number(low), true);
        open(Operation.BUY);
        // Waits until at least five orders exist and every item has a laid-out row, because
        // pendingRow and rowText only search laid-out children.
        AppHost.waitFor(() -> entrusts().getAdapter().getItemCount() >= 5
                && entrusts().getChildCount() == entrusts().getAdapter().getItemCount(), 15000);
        // The pending fifth order holds money, so free money is now below the value taken before
        // it.
        assertTrue(fund().enableMoney < free);

        pendingRow(low).findViewById(R.id.cancel_bid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel dialog names the category and the single lot of the chosen order.
        assertEquals(category.name, text(dialog, R.id.tv_name));
        assertEquals("1", text(dialog, R.id.tv_volume));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Done when a row at that price shows the cancelled state and free money is back within
        // 0.01 of its value before the fifth order.
        AppHost.waitFor(() -> rowText(DelegateState.CANCELED.desc, low) && Math.abs(fund().enableMoney - free) < 0.01, 15000);
    }

    /** The row of a cancellable order at that price, or null. */
    private View pendingRow(String price) {
        for (int i = 0; i < entrusts().getChildCount(); i++) {
            View row = entrusts().getChildAt(i);
            if (price.equals(((TextView) row.findViewById(R.id.tv_delegate_prices)).getText().toString())
                    && row.findViewById(R.id.cancel_bid).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    /**
     * True when any laid-out row shows both that status text and that price text.
     */
    private boolean rowText(String status, String price) {
        for (int i = 0; i < entrusts().getChildCount(); i++) {
            View row = entrusts().getChildAt(i);
            if (price.equals(((TextView) row.findViewById(R.id.tv_delegate_prices)).getText().toString())
                    && status.equals(((TextView) row.findViewById(R.id.tv_status)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closedMarketCoversTheFormAndTakesNoOrderUntilItOpens() throws Exception {
        // The market is closed before the form opens, so the cover is in place from the start.
        TradeSession.setMarketOpen(false);
        open(Operation.BUY);
        final View cover = activity.findViewById(R.id.orders_closed_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        setting(R.id.volume_setting).setValue("1");
        View button = activity.findViewById(R.id.btn_buy);
        // The tap goes through the window at the button's centre, so whatever view lies on top
        // receives it; performClick would reach the button below the cover directly.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        tap(at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
        // No confirm dialog exists, which shows that the cover took the tap.
        assertNull(ShadowDialog.getLatestDialog());

        TradeSession.setMarketOpen(true);
        // Opening the market must remove the cover while the form stays open.
        AppHost.waitFor(() -> cover.getVisibility() == View.GONE, 15000);
    }

    /**
     * Sends a DOWN and an UP 50 ms apart at the same point through the decor view, then idles for
     * 100 ms so that click handlers run before the caller checks.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(100);
    }
}

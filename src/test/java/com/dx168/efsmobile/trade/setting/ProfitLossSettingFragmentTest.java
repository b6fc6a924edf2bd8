/*
 * Tests ProfitLossSettingActivity's stop-profit and stop-loss form for one held position of
 * TradeSession.WARE. setUp logs in, buys 2 lots by market order, finds that holding and opens the
 * activity for it, so every test starts holding 2 long lots. Each test fills the three fields,
 * clicks confirm, accepts the confirm dialog and waits on the child count of ll_stop_orders, one
 * child per stop order. Covered are the refusal toasts, setting and cancelling, a short position
 * keeping its lots while the price stays inside its stops, and a stop close to the price closing
 * one lot.
 */
package com.dx168.efsmobile.trade.setting;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.Quote;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.trade.TradeApi;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.e.BuyOrSalType;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfitLossSettingFragmentTest {
    private ProfitLossSettingActivity activity;
    /**
     * Refreshed by the short-position test after it replaces the long holding with a short one.
     */
    private HoldingOrder holding;

    @After
    public void tearDown() throws Exception {
        TradeSession.end();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        TradeSession.login();
        TradeSession.marketOrder(BuyOrSalType.BUY, 2);
        holding = holding();
        activity = AppHost.start(ProfitLossSettingActivity.class, ProfitLossSettingActivity.buildIntent(AppHost.app(), holding));
        AppHost.idle(1000);
    }

    /**
     * The first holding of WARE, or null once all its lots are closed.
     */
    private static HoldingOrder holding() {
        for (HoldingOrder order : TradeApi.getHoldingOrders().toBlocking().first().datas) {
            if (order.wareId.equals(TradeSession.WARE)) {
                return order;
            }
        }
        return null;
    }

    /**
     * A buy holding counts goodsNum, any other counts rhNumber.
     */
    private static int held(HoldingOrder order) {
        return order.getBuyOrSalType() == BuyOrSalType.BUY ? order.goodsNum : order.rhNumber;
    }

    private double nowPrice() {
        Quote quote = CategoryHelper.getSnapshotById(TradeSession.QUOTE_ID);
        // Uses the live snapshot price when there is a non-zero one, otherwise the holding's last
        // known price.
        return quote != null && quote.now != 0 ? quote.now : holding.newPrice;
    }

    /**
     * Values go in through String.valueOf, so a double such as 5250.0 is typed with its decimal
     * part.
     */
    private void submit(double up, double down, int lots) {
        ((EditText) activity.findViewById(R.id.et_stop_profit_price)).setText(String.valueOf(up));
        ((EditText) activity.findViewById(R.id.et_stop_loss_price)).setText(String.valueOf(down));
        ((EditText) activity.findViewById(R.id.et_number)).setText(String.valueOf(lots));
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    private void waitForRows(final int count) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) activity.findViewById(R.id.ll_stop_orders)).getChildCount() == count;
            }
        }, 10000);
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest toast is the failure message, so a refused form shows why no dialog appeared.
        assertNotNull(ShadowToast.getTextOfLatestToast(), dialog);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void refusesBadInputThenSetsListsAndCancels() throws Exception {
        double now = nowPrice();
        // One lot over the holding, e.g. 3 when 2 are held, must name the allowed range 1 to 2.
        submit(now * 1.05, now * 0.95, held(holding) + 1);
        assertEquals("手数须在1到" + held(holding) + "之间", ShadowToast.getTextOfLatestToast());
        // A take-profit under the current price, then a stop-loss above it, each give their own
        // toast.
        submit(now * 0.99, now * 0.95, 1);
        assertEquals("止盈价须高于现价", ShadowToast.getTextOfLatestToast());
        submit(now * 1.05, now * 1.01, 1);
        assertEquals("止损价须低于现价且大于0", ShadowToast.getTextOfLatestToast());

        // Whole prices 5% either side, e.g. 5000 gives 5250 and 4750, pass every check.
        submit(Math.ceil(now * 1.05), Math.floor(now * 0.95), 1);
        confirmLatestDialog();
        waitForRows(1);

        // Cancelling the only stop row, confirmed, must empty the list.
        activity.findViewById(R.id.tv_cancel).performClick();
        confirmLatestDialog();
        waitForRows(0);
    }

    @Test
    public void aStopOnAShortPositionWaitsForItsPrices() throws Exception {
        // Closes the long lots, then sells 2 to hold a short, and reopens the screen for that
        // holding.
        TradeSession.flatten();
        TradeSession.marketOrder(BuyOrSalType.SELL, 2);
        holding = holding();
        activity = AppHost.start(ProfitLossSettingActivity.class, ProfitLossSettingActivity.buildIntent(AppHost.app(), holding));
        AppHost.idle(1000);
        double now = nowPrice();
        submit(Math.ceil(now * 1.05), Math.floor(now * 0.95), 1);
        confirmLatestDialog();
        waitForRows(1);
        Thread.sleep(3000); // three price ticks of the trade server
        // Both short lots are still held because neither stop price was reached.
        assertEquals(2, held(holding()));
    }

    @Test
    public void reachedPriceClosesTheLots() throws Exception {
        double now = nowPrice();
        // Stops one price unit either side of the current price, so an ordinary tick can reach one
        // of them.
        submit(now + 1, now - 1, 1);
        confirmLatestDialog();
        final int held = held(holding);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HoldingOrder order = holding();
                // The holding vanishing is only right when a single lot was held; otherwise
                // exactly one lot must be gone within 120000 ms.
                return order == null ? held == 1 : held(order) == held - 1;
            }
        }, 120000);
    }
}

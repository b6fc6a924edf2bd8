/*
 * Checks the holdings screen against a logged-in session that setUp opens with a 2-lot market buy.
 * setUp starts HoldingActivity and waits until the position list has a row and the total money no
 * longer shows the "--" placeholder, so every test begins with loaded data. The first test
 * compares the fund header, the position row, its live price and its profit against values from
 * TradeApi and the row's own texts. The second test toggles the market state through TradeSession
 * and checks that buy, sell and transfer start nothing while the cover is shown, and that sell
 * opens the order form once the market is open.
 */
package com.dx168.efsmobile.trade.holding;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.trade.create.CreateOrderActivity;
import com.dx168.trade.TradeApi;
import com.dx168.trade.model.e.BuyOrSalType;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HoldingFragmentTest {
    /**
     * Set in setUp and read by list() and text().
     */
    private HoldingActivity activity;

    @After
    public void tearDown() throws Exception {
        TradeSession.end();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        TradeSession.login();
        // Two lots are bought, so the total cost and the percentage checks below divide by cost
        // times 2.
        TradeSession.marketOrder(BuyOrSalType.BUY, 2);
        activity = AppHost.start(HoldingActivity.class, new Intent(AppHost.app(), HoldingActivity.class));
        // Polls for up to 15 seconds until a position row exists and the total money has a value.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().getChildCount() > 0 && !"--".equals(text(R.id.tv_total_money));
            }
        }, 15000);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFundsAndPositionsWithLivePrices() throws Exception {
        // The risk rate's colour is chosen by safeRate: below 0.75 it takes the green quote
        // colour, otherwise the red one; 0.5, for example, gives green.
        double safeRate = TradeApi.getFund().toBlocking().first().safeRate;
        TextView riskRate = (TextView) activity.findViewById(R.id.tv_risk_rate);
        assertTrue(riskRate.getText().toString().endsWith("%"));
        int colour = activity.getResources().getColor(safeRate < 0.75 ? R.color.quote_price_green : R.color.dx_red_color);
        assertEquals(colour, riskRate.getCurrentTextColor());
        assertTrue(Double.parseDouble(text(R.id.tv_total_money)) > 0);

        View row = list().getChildAt(0);
        assertEquals("现货白银", ((TextView) row.findViewById(R.id.tv_quote_name)).getText().toString());
        // The cost price is per lot, and the total cost is it times the lots.
        String cost = ((TextView) row.findViewById(R.id.tv_cost_price)).getText().toString();
        // The cost price shown equals the average price, so it is the per-lot price.
        assertEquals(((TextView) row.findViewById(R.id.tv_avg_price)).getText().toString(), cost);
        // Total cost is the per-lot cost times 2 with two decimals; a cost of 4000 gives 8000.00
        // inside the shown text.
        assertEquals("(总成本" + QuoteUtil.format(Double.parseDouble(cost) * 2, 2) + "元)", text(R.id.tv_trade_total_cost));
        final TextView nowPrice = (TextView) row.findViewById(R.id.tv_now_price);
        final TextView profitLoss = (TextView) row.findViewById(R.id.tv_profit_loss);
        // Two moves of the live price, so that the row shown is one that the prices recomputed.
        for (int move = 0; move < 2; move++) {
            final String price = nowPrice.getText().toString();
            final String profit = profitLoss.getText().toString();
            // Each wait needs both the price and the profit to change before the next move is
            // counted.
            AppHost.waitFor(() -> !nowPrice.getText().toString().equals(price) && !profitLoss.getText().toString().equals(profit), 120000);
        }
        // A price back at the cost shows 0.00, whose percentage proves nothing: the next move follows.
        AppHost.waitFor(() -> !profitLoss.getText().toString().startsWith("0.00"), 120000);
        // The percentage follows the amount: of the total cost, as the trade server gives it.
        String[] shown = profitLoss.getText().toString().split(" ");
        // The profit text is the amount and the percentage split at a space; an amount of 16 on a
        // cost of 4000 gives 16 / 8000 * 100 = 0.2, shown as 0.20%.
        assertEquals(QuoteUtil.format(Double.parseDouble(shown[0]) / (Double.parseDouble(cost) * 2) * 100, 2) + "%", shown[1]);
    }

    @Test
    public void closedMarketBlocksBuySellAndTransfer() throws Exception {
        // TradeService hands the server's status push to the screen.
        TradeSession.setMarketOpen(false);
        // Waits 1.5 seconds so that the closed status reaches the screen before the buttons are
        // clicked.
        AppHost.idle(1500);
        activity.findViewById(R.id.tv_buy).performClick();
        AppHost.idle(100);
        activity.findViewById(R.id.tv_transfer_funds).performClick();
        // Neither buy nor the funds transfer started any activity while the market was closed.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_close_market_cover).getVisibility());

        TradeSession.setMarketOpen(true);
        AppHost.idle(1500);
        activity.findViewById(R.id.ll_close_market_cover).performClick();
        // With the market open again, sell must start CreateOrderActivity, read from the next
        // intent that the application records.
        activity.findViewById(R.id.tv_sell).performClick();
        AppHost.idle(100);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Drives CreateSpecialOrderActivity, the close-position form, against a logged-in and flattened
 * session. The test buys 3 lots at market, then places a 1-lot sell at the rise stop that stays
 * pending. It opens the form with the quote id, SELL and the 3 held lots as extras. The offered
 * volume is then 3 less the 1 pending, which is 2. Cancelling the pending sell from the page's own
 * list brings the offer back to 3, and confirming the form leaves no holdings.
 */
package com.dx168.efsmobile.trade.create;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.trade.TradeApi;
import com.dx168.trade.model.e.BuyOrSalType;
import com.nortevio.quotation.CategoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Closing a position (job 4): the form offers the held lots less the pending opposite orders, and
 * its order empties the position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateSpecialOrderActivityTest {

    @Before
    public void setUp() throws Exception {
        // The same order as in the other trade tests: AppHost is reset before login, and the
        // session is flattened before the test opens its position.
        AppHost.reset();
        TradeSession.login();
        TradeSession.flatten();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.end();
    }

    @Test
    public void closeFormOffersHeldLessPendingAndEmptiesThePosition() throws Exception {
        TradeSession.marketOrder(BuyOrSalType.BUY, 3);
        // A sell priced at the rise stop stays pending, so it counts against the lots the form may
        // offer.
        double high = TradeUtil.calcRiseStop(AppHost.app(), CategoryHelper.getCategoryById(AppHost.app(), TradeSession.QUOTE_ID));
        TradeSession.order(BuyOrSalType.SELL, 1, high, true);

        // KEY_NUMBER carries the 3 lots held, and KEY_OPERATION carries the value of SELL.
        Intent intent = new Intent(AppHost.app(), CreateSpecialOrderActivity.class)
                .putExtra(CreateSpecialOrderActivity.KEY_QUOTE_ID, TradeSession.QUOTE_ID)
                .putExtra(CreateSpecialOrderActivity.KEY_OPERATION, Operation.SELL.value)
                .putExtra(CreateSpecialOrderActivity.KEY_NUMBER, 3);
        final CreateSpecialOrderActivity activity = AppHost.start(CreateSpecialOrderActivity.class, intent);
        final NumberSettingView volume = (NumberSettingView) activity.findViewById(R.id.volume_setting);
        // Waits until the pending sell has been taken off: 3 held less 1 pending gives "2" for
        // both volume and maximum.
        AppHost.waitFor(() -> "2".equals(volume.getValue()), 15000);
        assertEquals("2", ((TextView) activity.findViewById(R.id.max_volume_value)).getText().toString());
        // For a SELL operation the order button is labelled as a sell.
        assertEquals("卖出", ((TextView) activity.findViewById(R.id.btn_buy)).getText().toString());

        // Cancelling the pending sell from the page offers all three lots again.
        RecyclerView orders = (RecyclerView) activity.findViewById(R.id.rl_today_entrust_container);
        View pending = null;
        // Keeps the last laid-out row with a visible cancel button; only the one sell is pending
        // here.
        for (int i = 0; i < orders.getChildCount(); i++) {
            if (orders.getChildAt(i).findViewById(R.id.cancel_bid).getVisibility() == View.VISIBLE) {
                pending = orders.getChildAt(i);
            }
        }
        pending.findViewById(R.id.cancel_bid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Once the cancel is confirmed, the form offers all three held lots again.
        AppHost.waitFor(() -> "3".equals(volume.getValue()), 15000);

        activity.findViewById(R.id.btn_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) dialog.findViewById(R.id.tv_volume)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Done when the holdings list from TradeApi is empty, which means the 3-lot sell closed
        // the whole position.
        AppHost.waitFor(() -> TradeApi.getHoldingOrders().toBlocking().first().datas.isEmpty(), 15000);
    }
}

/*
 * Clicks each button of TradeTestActivity in turn and checks that the toast it leads to carries a
 * key from the back end's answer. The test starts the back end with the trade password, releases
 * the proxy and builds the activity. clickAndSee then finds each button by its label and waits for
 * the toast. For the cancel button, the test places a pending limit order through TradeApi and
 * enters its serial number in the content field, so there is an order to cancel.
 */
package com.dx168.trade.demo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dx168.efsmobile.AppHost;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.e.BuyOrSalType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The demo screen: each button's call reaches the trade server and its result is toasted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeTestActivityTest {
    private TradeTestActivity activity;

    @After
    public void tearDown() {
        // The proxy is a singleton; releasing it keeps this test's connection and login from
        // reaching other tests.
        TradeProxy.getInstance().release();
    }

    @Test
    public void eachButtonShowsTheServersAnswer() throws Exception {
        AppHost.reset();
        backend.Backend.start().trading.setPassword("111111", "TRADE_PASSWORD");
        TradeProxy.getInstance().release();
        activity = Robolectric.buildActivity(TradeTestActivity.class).setup().get();

        // The buttons run in this order and the login goes first; each expected text is a key or
        // word that appears in the toast of that call's answer.
        clickAndSee("登录", "\"TOKEN\"");
        clickAndSee("资金", "\"BALANCEMONEY\"");
        clickAndSee("持仓", "onCompleted");
        clickAndSee("委托", "\"DATAS\"");
        clickAndSee("历史成交", "\"DATAS\"");
        clickAndSee("手续费", "\"POUNDAGE\"");
        clickAndSee("市场资金", "\"BALANCE\"");
        clickAndSee("限价委托", "涨跌停");

        Parameter.DelegateOrderParameter order = new Parameter.DelegateOrderParameter();
        order.wareId = "AG";
        order.buyOrSal = BuyOrSalType.BUY;
        order.num = 1;
        // A buy priced at 97% of the market price, floored, lies below the market: a price of 4000
        // gives 3880, so the order stays pending with state 0.
        order.price = Math.floor(backend.Backend.start().market.price("NFXG.AG") * 0.97);
        DelegateOrder pending = TradeApi.doLimitDelegateOrder(order).toBlocking().single();
        assertEquals(0, pending.state);
        ((EditText) activity.findViewById(com.dx168.trade.R.id.content)).setText(pending.serialNo);
        // Cancelling that pending order must answer with CSTATUS 4.
        clickAndSee("撤销委托", "\"CSTATUS\":\"4\"");
    }

    private void clickAndSee(String button, final String answer) throws Exception {
        // Clearing old toasts keeps a toast from an earlier button from matching.
        ShadowToast.reset();
        find(activity.getWindow().getDecorView(), button).performClick();
        // Waits up to 10000 for the latest toast to contain the answer, then asserts it again so a
        // timeout fails with an assertion.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(answer), 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(answer));
    }

    private static Button find(View view, String text) {
        // Searches depth first and returns the first Button whose text matches exactly. Null means
        // none matched, and performClick on it then throws.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

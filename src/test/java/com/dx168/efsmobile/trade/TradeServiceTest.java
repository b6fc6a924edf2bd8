/*
 * Registers the test on the app's bus and records what TradeService posts while the test logs in,
 * closes the market and places an order on the local back end. The three subscribers append to one
 * list in arrival order. Market events add only their status value, so waits can look for
 * STATUS_OPEN or STATUS_CLOSE directly.
 */
package com.dx168.efsmobile.trade;

import com.dx168.efsmobile.AppHost;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.MarketStatusType;
import com.nortevio.tools.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TradeService, started by the app, brings the trade server's connection, market status and order
 * changes to the bus that the screens listen on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeServiceTest {
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onServe(Event.TradeServeStatusChanged event) {
        events.add(event);
    }

    @Subscribe
    public void onMarket(Event.TradeMarketStatusChanged event) {
        events.add(event.status.status);
    }

    @Subscribe
    public void onOrder(Event.TradeOrderStatusChanged event) {
        events.add(event);
    }

    /**
     * Runs even when the test fails, so the next test starts from an open market and no held
     * proxy.
     */
    @After
    public void tearDown() throws Exception {
        backend.Backend.start().trading.setMarketOpen(true);
        TradeProxy.getInstance().release();
    }

    @Test
    public void marketStatusAndOrderChangesReachTheBus() throws Exception {
        AppHost.reset();
        // The password is set on the back end first so that the login below is accepted.
        backend.Backend.start().trading.setPassword("111111", "TRADE_PASSWORD");
        TradeProxy.getInstance().release();
        AppHost.startServices();
        // Registered after the services start and before login, so the connection's status change
        // is caught as the very first event.
        BusProvider.getInstance().register(this);

        Parameter.LoginParamter login = new Parameter.LoginParamter();
        login.traderId = "111111";
        login.tradePassword = "TRADE_PASSWORD";
        assertTrue(TradeApi.login(login).toBlocking().single().isSuccess());
        AppHost.waitFor(() -> events.contains(MarketStatusType.STATUS_OPEN), 10000);
        assertTrue(events.get(0) instanceof Event.TradeServeStatusChanged);

        backend.Backend.start().trading.setMarketOpen(false);
        AppHost.waitFor(() -> events.contains(MarketStatusType.STATUS_CLOSE), 10000);
        // The market status the app stores follows the change too, not only the bus event.
        assertEquals(MarketStatusType.STATUS_CLOSE, TradeHelper.getMarketStatus(AppHost.app()).status);
        backend.Backend.start().trading.setMarketOpen(true);

        // A signed protocol's feedback just before the order's must not hide the order's.
        assertTrue(TradeApi.signSecureProtocol().toBlocking().single().isSuccess());
        Parameter.DelegateOrderParameter order = new Parameter.DelegateOrderParameter();
        order.wareId = "AG";
        order.buyOrSal = BuyOrSalType.BUY;
        order.num = 1;
        assertTrue(TradeApi.doMarketDelegateOrder(order).toBlocking().single().isSuccess());
        // Checks only the last event, so the order change must arrive after the protocol's
        // feedback.
        AppHost.waitFor(() -> events.get(events.size() - 1) instanceof Event.TradeOrderStatusChanged, 10000);
    }
}

package backend;

import com.dx168.efsmobile.AppHost;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trade server's rules, through the app's trade library: positions netted per ware, pending
 * orders freezing and freeing money, the price limits, and history paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradingTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        backend = Backend.start();
        backend.trading.setPassword("111111", "TRADE_PASSWORD");
        TradeProxy.getInstance().release();
        TradeProxy.getInstance().initProxy(AppHost.app(), false);
        Parameter.LoginParamter login = new Parameter.LoginParamter();
        login.traderId = "111111";
        login.tradePassword = "TRADE_PASSWORD";
        assertTrue(TradeApi.login(login).toBlocking().single().isSuccess());
    }

    @After
    public void tearDown() {
        TradeProxy.getInstance().release();
    }

    private static int netLots() {
        for (HoldingOrder order : TradeApi.getHoldingOrders().toBlocking().single().datas) {
            if ("AG".equals(order.wareId)) {
                return order.goodsNum - order.rhNumber;
            }
        }
        return 0;
    }

    private static DelegateOrder order(BuyOrSalType side, int num, double price, boolean market) {
        Parameter.DelegateOrderParameter order = new Parameter.DelegateOrderParameter();
        order.wareId = "AG";
        order.buyOrSal = side;
        order.num = num;
        order.price = price;
        return (market ? TradeApi.doMarketDelegateOrder(order) : TradeApi.doLimitDelegateOrder(order)).toBlocking().single();
    }

    private static void waitForLots(int lots) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (netLots() != lots) {
            assertTrue("position stays at " + netLots(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void oppositeOrdersCloseFirstAndPendingOrdersFreezeMoney() throws Exception {
        int before = netLots();
        assertTrue(order(BuyOrSalType.BUY, 2, 0, true).isSuccess());
        waitForLots(before + 2);
        assertTrue(order(BuyOrSalType.SELL, 3, 0, true).isSuccess());
        waitForLots(before - 1);

        double price = backend.market.price("NFXG.AG");
        assertEquals(1, order(BuyOrSalType.BUY, 1, price * 2, false).state);
        Fund free = TradeApi.getFund().toBlocking().single();
        DelegateOrder pending = order(BuyOrSalType.BUY, 5, Math.floor(price * 0.97), false);
        assertEquals(DelegateState.UN_COMMITTED, pending.cstatus);
        Fund frozen = TradeApi.getFund().toBlocking().single();
        assertTrue(frozen.freezeMoney > free.freezeMoney);
        assertTrue(frozen.enableMoney < free.enableMoney);

        Parameter.DelegateCancelParameter cancel = new Parameter.DelegateCancelParameter();
        cancel.serialNo = pending.serialNo;
        assertEquals(DelegateState.CANCELED, TradeApi.doDelegateCancel(cancel).toBlocking().single().cstatus);
        assertEquals(free.freezeMoney, TradeApi.getFund().toBlocking().single().freezeMoney, 0.001);
        assertNotEquals(0, TradeApi.doDelegateCancel(cancel).toBlocking().single().state);
    }

    @Test
    public void historyPagesRunNewestFirstWithoutGapsOrRepeats() {
        Date today = new Date();
        Date begin = new Date(today.getTime() - 40L * 24 * 3600 * 1000);
        List<CommitOrder> all = new ArrayList<>();
        Result.ListResult<CommitOrder> page = TradeApi.getHistoryCommitOrders_New(today, "20", "240000", "", begin, "090000")
                .toBlocking().single();
        while (true) {
            all.addAll(page.datas);
            if (page.datas.size() < 20) {
                break;
            }
            CommitOrder last = page.datas.get(19);
            page = TradeApi.getHistoryCommitOrders_New(com.dx168.trade.TradeHelper.parse(last.date), "20", last.ftime,
                    last.contNo, begin, "090000").toBlocking().single();
        }
        assertEquals(30, all.size());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            assertTrue(seen.add(all.get(i).contNo));
            assertTrue(i == 0 || all.get(i).getDateTime().isBefore(all.get(i - 1).getDateTime()));
        }
    }
}

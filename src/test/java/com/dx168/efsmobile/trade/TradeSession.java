/*
 * Static helpers that trade tests call in order: login sets up the app, the trade session and the
 * quote feed; order and marketOrder place orders as the forms do; end, for @After, undoes what a
 * test left on the back end. Every TradeApi call blocks on its observable, so each helper returns
 * with the server's answer in hand. WARE and QUOTE_ID name the ware AG and its quote NFXG.AG.
 */
package com.dx168.efsmobile.trade;

import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.dx168.efsmobile.AppHost;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.NoCommitOrder;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;


import backend.Backend;

/**
 * Test setup for the trade screens: a logged-in trade session of the seed's first account on the
 * local back end, the market state, and orders placed the way the order forms place them.
 */
public final class TradeSession {
    public static final String WARE = "AG";
    public static final String QUOTE_ID = "NFXG.AG";

    private TradeSession() {
    }

    public static Backend backend() throws Exception {
        return Backend.start();
    }

    public static void login() throws Exception {
        login(0);
    }

    /** Logs in with the seed's account at that index. */
    public static void login(int account) throws Exception {
        AppHost.reset();
        // The seed's accounts array is indexed directly, so an index past its end throws; login()
        // uses account 0.
        JsonObject seed = backend().seed.getAsJsonArray("accounts").get(account).getAsJsonObject();
        Parameter.LoginParamter parameter = new Parameter.LoginParamter();
        parameter.traderId = seed.get("id").getAsString();
        parameter.tradePassword = seed.get("password").getAsString();
        // The back end gets the seed's password for this trader before login, so the credentials
        // sent below match it.
        backend().trading.setPassword(parameter.traderId, parameter.tradePassword);
        AppHost.startServices();
        TradeProxy.getInstance().initProxy(AppHost.app(), false);
        TradeApi.login(parameter).toBlocking().first();
        // Opens the market and stores that status in the app, whatever an earlier test left.
        setMarketOpen(true);
        // The quote feed is connected after login, and the wait ends once the NFXG.AG snapshot is
        // known.
        MessageProxy.getInstance().connect(AppHost.app());
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CategoryHelper.getSnapshotById(QUOTE_ID) != null;
            }
        }, 15000);
    }

    /** For @After: the market open, no positions left and the proxy released for the next test. */
    public static void end() throws Exception {
        // The market is opened first because flatten closes positions with market orders and
        // throws if one is refused.
        setMarketOpen(true);
        flatten();
        TradeProxy.getInstance().release();
    }

    public static void setMarketOpen(boolean open) throws Exception {
        backend().trading.setMarketOpen(open);
        // Reads the status back through the app's API and saves it, so the app's stored market
        // status matches the back end.
        TradeHelper.saveMarketStatus(AppHost.app(), TradeApi.getMarketStatus().toBlocking().first());
    }

    public static double price() throws Exception {
        return backend().market.price(QUOTE_ID);
    }

    /** Places a market order and waits until the server has filled it. */
    public static void marketOrder(BuyOrSalType side, int num) throws Exception {
        // The order goes out at the back end's current price; its serial number is what the poll
        // looks for.
        final String serialNo = order(side, num, price(), false).serialNo;
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An order not yet listed counts as not filled; the wait ends only at COMMITTED.
                for (DelegateOrder order : TradeApi.getDelegateOrders().toBlocking().first().datas) {
                    if (order.serialNo.equals(serialNo)) {
                        return order.cstatus == DelegateState.COMMITTED;
                    }
                }
                return false;
            }
        }, 10000);
    }

    public static DelegateOrder order(BuyOrSalType side, int num, double price, boolean limit) {
        return order(WARE, side, num, price, limit);
    }

    public static DelegateOrder order(String ware, BuyOrSalType side, int num, double price, boolean limit) {
        Parameter.DelegateOrderParameter parameter = new Parameter.DelegateOrderParameter();
        parameter.wareId = ware;
        parameter.buyOrSal = side;
        parameter.num = num;
        parameter.price = price;
        // Every order is sent with an empty tpAdress; limit picks the limit-order call, otherwise
        // a market order goes out at the given price.
        parameter.tpAdress = "";
        return (limit ? TradeApi.doLimitDelegateOrder(parameter) : TradeApi.doMarketDelegateOrder(parameter))
                .toBlocking().first();
    }

    /**
     * Cancels the pending orders, which a later fill would turn into a position, and closes every
     * position, so that the free money no longer moves with the prices.
     */
    public static void flatten() throws Exception {
        for (NoCommitOrder pending : TradeApi.getNoCommitOrders().toBlocking().first().datas) {
            Parameter.DelegateCancelParameter parameter = new Parameter.DelegateCancelParameter();
            parameter.serialNo = pending.serialNo;
            TradeApi.doDelegateCancel(parameter).toBlocking().first(); // one filled meanwhile is in the holdings below
        }
        for (HoldingOrder holding : TradeApi.getHoldingOrders().toBlocking().first().datas) {
            // A buy holding is closed by selling goodsNum, a sell holding by buying rhNumber, at
            // the ware's quote price; AG looks up NFXG.AG.
            boolean isBuy = holding.getBuyOrSalType() == BuyOrSalType.BUY;
            DelegateOrder close = order(holding.wareId, isBuy ? BuyOrSalType.SELL : BuyOrSalType.BUY,
                    isBuy ? holding.goodsNum : holding.rhNumber, backend().market.price("NFXG." + holding.wareId), false);
            // A refused close throws at once with the server's message, rather than waiting on
            // holdings that would stay.
            if (!close.isSuccess()) {
                throw new AssertionError("closing " + holding.wareId + " refused: " + close.msg);
            }
        }
        // Closing orders fill later, so the method returns only once the holdings list is empty.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TradeApi.getHoldingOrders().toBlocking().first().datas.isEmpty();
            }
        }, 10000);
    }

    /** Puts money back in, as a transfer in through the bound bank. */
    public static void transferIn(double money) {
        Parameter.OutInFundParameter parameter = new Parameter.OutInFundParameter();
        // The account's first bank is used; the amount is sent as text, so 500.0 goes as "500.0".
        parameter.bankId = TradeApi.getBankIds().toBlocking().first().data.get(0).id;
        parameter.changeMoney = String.valueOf(money);
        parameter.returnUrl = "";
        TradeApi.doBankToMarketInGold(parameter).toBlocking().first();
    }

    public static double balance() {
        return TradeApi.getFund().toBlocking().first().balanceMoney;
    }
}

/*
 * Emits the largest order size the account allows for one category and direction, and recomputes
 * it as inputs change. Subscribing registers a condition listener and a value listener on
 * priceView and starts load, which zips fund, holdings and orders on an io thread into an Account
 * and delivers it on the main thread. emit combines the latest Account with the entered price, or
 * the last market price as a fallback, and calls TradeUtil for buy or sell. account, marketPrice
 * and loading live in the OnSubscribe, so all subscriptions to one returned Observable share them.
 */
package com.dx168.efsmobile.trade.service;

import android.content.Context;

import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.trade.TradeApi;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.nortevio.quotation.Category;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * The most lots an order of the category in the given direction may have. It loads the account
 * (available money, financing, the position in the category and its pending orders) on subscribe
 * and again on the price field's onFundChanged, and emits the maximum for the entered price, or
 * the last market price while none is entered, whenever either changes. Failed loads emit nothing.
 */
public class RxMaxVolume {

    public static class CreateOrderEvent {
        /**
         * Upper bound on lots for the order being created, as computed by TradeUtil.
         */
        public int maxVolume;

        CreateOrderEvent(int maxVolume) {
            this.maxVolume = maxVolume;
        }
    }

    /**
     * Account figures for this category: goodsNum and rhNumber are summed over matching holdings,
     * pendingNum over matching open orders in the same direction.
     */
    private static class Account {
        double enableMoney;
        double financing;
        int goodsNum;
        int rhNumber;
        int pendingNum;
    }

    public static Observable<CreateOrderEvent> create(final Context context, final NumberSettingView priceView,
                                                      final Category category, final Operation operation) {
        // Any operation other than BUY is treated as a sell.
        final BuyOrSalType direction = operation == Operation.BUY ? BuyOrSalType.BUY : BuyOrSalType.SELL;
        return Observable.create(new Observable.OnSubscribe<CreateOrderEvent>() {
            // Null until the first load succeeds; emit sends nothing before then.
            private Account account;
            // Last price that parsed in onPriceChanged; 0 until one does.
            private double marketPrice;
            private Subscription loading;

            @Override
            public void call(final Subscriber<? super CreateOrderEvent> subscriber) {
                final NumberSettingView.OnContidionChangedListener conditionListener = new NumberSettingView.OnContidionChangedListener() {
                    @Override
                    public void onPriceChanged(String value) {
                        try {
                            marketPrice = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            // An unparsable market price keeps the previous one and triggers no
                            // emission.
                            return;
                        }
                        emit(subscriber);
                    }

                    @Override
                    public void onFundChanged() {
                        load(subscriber);
                    }
                };
                final NumberSettingView.OnValueChangedListener valueListener = new NumberSettingView.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(String value) {
                        emit(subscriber);
                    }
                };
                priceView.addOnContidionChangedListener(conditionListener);
                priceView.addOnValueChangedListener(valueListener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        priceView.removeOnContidionChangedListener(conditionListener);
                        priceView.removeOnValueChangedListener(valueListener);
                        // Cancels a load still in flight so its result never reaches a subscriber
                        // that has gone.
                        if (loading != null) {
                            loading.unsubscribe();
                        }
                    }
                }));
                load(subscriber);
            }

            private void load(final Subscriber<? super CreateOrderEvent> subscriber) {
                // Drops the previous request so an older, slower response cannot overwrite a newer
                // Account.
                if (loading != null) {
                    loading.unsubscribe();
                }
                // zip emits only once all three requests have answered; if any fails, the error
                // handler below runs and account keeps its previous value.
                loading = Observable.zip(TradeApi.getFund(), TradeApi.getHoldingOrders(), TradeApi.getDelegateOrders(),
                        new Func3<Fund, Result.ListResult<HoldingOrder>, Result.ListResult<DelegateOrder>, Account>() {
                            @Override
                            public Account call(Fund fund, Result.ListResult<HoldingOrder> holdings,
                                                Result.ListResult<DelegateOrder> orders) {
                                Account account = new Account();
                                account.enableMoney = fund.enableMoney;
                                account.financing = fund.financing;
                                for (HoldingOrder holding : holdings.datas) {
                                    // Holdings are matched by the category's nickName against
                                    // wareId, and several matching holdings add up.
                                    if (category.nickName.equals(holding.wareId)) {
                                        account.goodsNum += holding.goodsNum;
                                        account.rhNumber += holding.rhNumber;
                                    }
                                }
                                for (DelegateOrder order : orders.datas) {
                                    // Only same-ware orders in this direction that are uncommitted
                                    // or partly committed count as pending; orders in any other
                                    // state are ignored.
                                    if (category.nickName.equals(order.wareId) && order.buyOrSal == direction
                                            && (order.cstatus == DelegateState.UN_COMMITTED || order.cstatus == DelegateState.PART_COMMITTED)) {
                                        account.pendingNum += order.num;
                                    }
                                }
                                return account;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Account>() {
                            @Override
                            public void call(Account loaded) {
                                account = loaded;
                                emit(subscriber);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            }

            private void emit(Subscriber<? super CreateOrderEvent> subscriber) {
                double price;
                try {
                    price = Double.parseDouble(priceView.getValue());
                } catch (NumberFormatException e) {
                    price = 0;
                }
                // Example: an empty price field fails to parse, so price is 0 and the market
                // price, say 4200, is used instead.
                if (price <= 0) {
                    price = marketPrice;
                }
                // Nothing is sent before the first Account arrives, or while neither source gives
                // a positive price.
                if (account == null || price <= 0 || subscriber.isUnsubscribed()) {
                    return;
                }
                int maxVolume;
                if (direction == BuyOrSalType.BUY) {
                    // Buy passes rhNumber, pendingNum and goodsNum + rhNumber; sell passes
                    // financing, goodsNum, pendingNum and rhNumber, in the order TradeUtil takes
                    // them.
                    maxVolume = TradeUtil.calcMaxVolumeOfBuy(context, category, account.enableMoney, price,
                            account.rhNumber, account.pendingNum, account.goodsNum + account.rhNumber);
                } else {
                    maxVolume = TradeUtil.calcMaxVolumeOfSell(context, category, account.enableMoney, price,
                            account.financing, account.goodsNum, account.pendingNum, account.rhNumber);
                }
                subscriber.onNext(new CreateOrderEvent(maxVolume));
            }
        });
    }
}

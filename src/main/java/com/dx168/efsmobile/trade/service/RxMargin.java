/*
 * Turns the price and volume fields into an Observable of the pre-order margin from
 * TradeUtil.calcPreMargin. Each subscription adds one shared listener to both fields, emits the
 * current margin right away, and removes the listener again when unsubscribed.
 */
package com.dx168.efsmobile.trade.service;

import android.content.Context;

import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.nortevio.quotation.Category;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * The margin an order of the entered price and volume needs: emitted at once and again whenever
 * either field changes, until unsubscribed. A field without a number counts as 0.
 */
public class RxMargin {

    public static Observable<Double> create(final Context context, final Category category,
                                            final NumberSettingView priceView, final NumberSettingView volumeView) {
        return Observable.create(new Observable.OnSubscribe<Double>() {
            @Override
            public void call(final Subscriber<? super Double> subscriber) {
                final NumberSettingView.OnValueChangedListener listener = new NumberSettingView.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // Emits on whatever thread the field fires its change callback, and sends
                        // nothing once the subscriber has unsubscribed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(margin());
                        }
                    }
                };
                priceView.addOnValueChangedListener(listener);
                volumeView.addOnValueChangedListener(listener);
                // Without this cleanup the fields would keep calling into a finished subscriber
                // and keep a reference to it.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        priceView.removeOnValueChangedListener(listener);
                        volumeView.removeOnValueChangedListener(listener);
                    }
                }));
                // First value, sent after the listeners are registered so a change made between
                // the two steps is not lost.
                subscriber.onNext(margin());
            }

            private double margin() {
                try {
                    double price = Double.parseDouble(priceView.getValue());
                    // Volume must be a whole number: "1.5" or an empty field throws, and the catch
                    // turns that into a margin of 0.
                    int volume = Integer.parseInt(volumeView.getValue());
                    return TradeUtil.calcPreMargin(context, category, price, volume);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        });
    }
}

/*
 * Adapts an Rx Subscriber so subclasses receive only TradeException errors, wrapping any other
 * throwable as an OTHER failure.
 */
package com.dx168.trade;

import com.dx168.trade.model.ErrorCode;

import rx.Subscriber;

public abstract class TradeSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public final void onError(Throwable e) {
        onError(e instanceof TradeException ? (TradeException) e : new TradeException(ErrorCode.OTHER, "请求失败"));
    }

    public abstract void onError(TradeException e);
}

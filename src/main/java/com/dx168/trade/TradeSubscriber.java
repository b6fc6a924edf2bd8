package com.dx168.trade;

import rx.Subscriber;

public abstract class TradeSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public final void onError(Throwable e) {
        onError((TradeException) e);
    }

    public abstract void onError(TradeException e);
}

/*
 * Passes one trade reply to an Rx subscriber. It is built with the subscriber and the target type,
 * and setPacketId is called once the request has an id. onCallBack receives the reply packet and
 * error receives a failure. The reply is parsed first, then its state is checked for an expired
 * login, then for the bank case. Each path ends either in onError or in onNext followed by
 * onCompleted, and nothing is delivered once the subscriber has gone.
 */
package com.dx168.trade;

import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StatusCode;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Hands the reply to one request to its subscriber: the body parsed to the asked type, then
 * completion. A reply saying the token is unknown ends in TOKEN_IS_EXPIRED (and the stored token is
 * dropped); a bank query refused for the account ends in NO_BIND_BANK. Unsubscribing forgets the
 * request.
 */
class TradeCallback<T> implements CallBack {
    private final Subscriber<? super T> subscriber;
    private final Type type;
    /**
     * Volatile because setPacketId writes it and the unsubscribe action may read it on another
     * thread; while it is still null, unsubscribing removes nothing.
     */
    private volatile String packetId;

    TradeCallback(Subscriber<? super T> subscriber, Type type) {
        this.subscriber = subscriber;
        this.type = type;
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                if (packetId != null) {
                    TradeProxy.getInstance().removeCallBack(packetId);
                }
            }
        }));
    }

    void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    @Override
    public void onCallBack(TradePacket packet) {
        // A reply that arrives after the subscriber has unsubscribed is dropped without being
        // parsed.
        if (subscriber.isUnsubscribed()) {
            return;
        }
        T result;
        try {
            result = TradeGsonHelper.getGson().fromJson(packet.getBody(), type);
        } catch (JsonParseException e) {
            error(ErrorCode.OTHER, "数据解析失败");
            return;
        }
        // Gson returns null for an empty or JSON-null body, and that is treated as a parse failure
        // too.
        if (result == null) {
            error(ErrorCode.OTHER, "数据解析失败");
            return;
        }
        // The cast needs type to be Result or a subclass; state is the server's status code that
        // the checks below compare.
        int state = ((Result) result).state;
        // NO_LOGIN and TOKEN_IS_EMPTY both count as an expired session: the flag is saved, the
        // token is cleared, and the subscriber gets TOKEN_IS_EXPIRED with the server's msg.
        if (state == StatusCode.NO_LOGIN.getId() || state == StatusCode.TOKEN_IS_EMPTY.getId()) {
            TradeProxy.getInstance().saveTokenIsExpired(true);
            TradeProxy.getInstance().clearLoginToken();
            error(ErrorCode.TOKEN_IS_EXPIRED, ((Result) result).msg);
            return;
        }
        // BUSINESS_FAILURE becomes NO_BIND_BANK only for the two bank queries; for any other
        // command it falls through and is delivered as a normal result.
        if (state == StatusCode.BUSINESS_FAILURE.getId() && (packet.header.wCmd == Command.QUERY_BANK_INFOS.getId()
                || packet.header.wCmd == Command.QUERY_BANK_IDS.getId())) {
            error(ErrorCode.NO_BIND_BANK, ((Result) result).msg);
            return;
        }
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    @Override
    public void error(ErrorCode errorCode, String msg) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(new TradeException(errorCode, msg));
        }
    }
}

/*
 * Tracks callbacks for outgoing trade packets by packet id, so that replies and send failures
 * reach the request that caused them. sendPacket registers the callback before handing the packet
 * to the socket. response or responseSendFailed later look the callback up, remove it and invoke
 * it once. The map is a ConcurrentHashMap because registration and completion can run on different
 * threads, and clear fails every pending callback when the whole set is dropped.
 */
package com.dx168.trade;

import android.util.Log;

import com.nortevio.socketConnection.network.SocketConnection;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.network.TradePacket;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class TradeHandler {
    private static final String TAG = "TradeHandler";

    private SocketConnection socketConnection;
    /**
     * Keyed by packet id; a later request with the same id replaces the earlier callback.
     */
    private Map<String, CallBack> tradeRequestMap = new ConcurrentHashMap<>();

    TradeHandler(SocketConnection socketConnection) {
        this.socketConnection = socketConnection;
    }

    private void putCallBack(TradePacket tradePacket, CallBack callBack) {
        tradeRequestMap.put(tradePacket.getPacketId(), callBack);
    }

    void removeCallBack(String packetId) {
        tradeRequestMap.remove(packetId);
    }

    void sendPacket(TradePacket tradePacket, CallBack callBack) {
        // Registering before sending means a fast reply cannot arrive before its callback exists.
        // A null callback means nothing is registered, so any reply or failure for that packet is
        // ignored.
        if (callBack != null)
            putCallBack(tradePacket, callBack);

        socketConnection.sendPacket(tradePacket);
    }

    void response(TradePacket responsePacket) {
        CallBack callBack = tradeRequestMap.get(responsePacket.getPacketId());
        if (callBack != null) {
            // Removing before invoking makes each callback fire at most once, even if the same id
            // arrives again.
            removeCallBack(responsePacket.getPacketId());
            callBack.onCallBack(responsePacket);
        }
    }

    void responseSendFailed(TradePacket requestPacket) {
        CallBack callBack = tradeRequestMap.get(requestPacket.getPacketId());
        if (callBack != null) {
            removeCallBack(requestPacket.getPacketId());
            // An expired packet reports TIME_OUT, and any other send failure reports OTHER.
            if (requestPacket.isExpired()) {
                Log.d(TAG, requestPacket.toString());
                callBack.error(ErrorCode.TIME_OUT, "请求超时");
            }
            else {
                Log.d(TAG, requestPacket.toString());
                callBack.error(ErrorCode.OTHER, "请求失败");
            }
        }
    }

    void clear() {
        // 通知等待中的回调请求失败
        Set<String> keys = tradeRequestMap.keySet();
        if (keys != null && !keys.isEmpty()) {
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CallBack callBack = tradeRequestMap.get(key);
                if (callBack != null)
                    callBack.error(ErrorCode.OTHER, "请求失败");
            }
        }
        // The map is emptied only after every pending callback has been notified.
        tradeRequestMap.clear();
    }
}

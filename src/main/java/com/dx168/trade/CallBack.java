/*
 * Package-private, so only com.dx168.trade code implements it, getting either a reply packet or an
 * error code with a message.
 */
package com.dx168.trade;

import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.network.TradePacket;

/**
 * Receives the reply to one request, or the reason it got none.
 */
interface CallBack {
    void onCallBack(TradePacket packet);

    void error(ErrorCode errorCode, String msg);
}

/*
 * Unchecked exception whose public fields let subscribers branch on the code; its message joins
 * both parts, so TIME_OUT with msg x reads "TIME_OUT: x".
 */
package com.dx168.trade;

import com.dx168.trade.model.ErrorCode;

/**
 * The one error a TradeApi call ends in: what went wrong and the message to show.
 */
public class TradeException extends RuntimeException {
    public ErrorCode errorCode;
    public String msg;

    public TradeException(ErrorCode errorCode, String msg) {
        super(errorCode + ": " + msg);
        this.errorCode = errorCode;
        this.msg = msg;
    }
}

/*
 * The failure reasons carried by TradeException; TradeCallback raises TOKEN_IS_EXPIRED,
 * NO_BIND_BANK and OTHER.
 */
package com.dx168.trade.model;

/**
 * Why a trade request failed.
 */
public enum ErrorCode {
    /** no reply after the send timeout and its resends */
    TIME_OUT,
    /** not connected to the trade server */
    SOCKET_CLOSED,
    /** the server no longer knows the login token */
    TOKEN_IS_EXPIRED,
    /** the account has no bank card bound */
    NO_BIND_BANK,
    /**
     * OTHER also covers replies that could not be parsed.
     */
    OTHER
}

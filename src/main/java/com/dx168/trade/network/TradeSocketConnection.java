/*
 * Trading-specific SocketConnection that adds only a log tag.
 */
package com.dx168.trade.network;

import com.nortevio.socketConnection.network.SocketConnection;

public class TradeSocketConnection extends SocketConnection {
   private static final String TAG = "TradeSocketConnection";
}

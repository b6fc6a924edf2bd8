/*
 * Listens on the socket for market status. shouldProcess picks packets by command, and
 * processReceiverPacket decodes their JSON and hands the result to onProcess. A decode error or a
 * failed send goes to onFailure, which does nothing unless a subclass overrides it.
 */
package com.dx168.trade.listener;

import com.nortevio.socketConnection.listener.PacketListener;
import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.SocketConnection;
import com.dx168.trade.TradeGsonHelper;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.google.gson.JsonSyntaxException;

/**
 * Receives the market status: the server's 40001 push and the reply to a 41001 query (which login
 * sends), decoded to MarketStatus.
 */
public abstract class TradeStatusListener implements PacketListener {

    @Override
    public boolean shouldProcess(Packet packet) {
        // The cast assumes every packet on this connection is a TradePacket.
        TradePacket tradePacket = (TradePacket) packet;
        return tradePacket.header.wCmd == Command.NOTIFICATION_STATUS_CHANGED.getId()
                || tradePacket.header.wCmd == Command.QUERY_STATUS.getId();
    }

    @Override
    public void processReceiverPacket(Packet packet, SocketConnection connection) {
        MarketStatus status;
        try {
            status = TradeGsonHelper.getGson().fromJson(((TradePacket) packet).jsonContent, MarketStatus.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            onFailure();
            return;
        }
        if (status != null) {
            onProcess(status);
        }
    }

    @Override
    public void processSendFailPacket(Packet packet, SocketConnection connection) {
        onFailure();
    }

    public abstract void onProcess(MarketStatus status);

    public void onFailure() {
    }
}

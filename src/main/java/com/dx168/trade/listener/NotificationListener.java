/*
 * Routes three kinds of server feedback notification to a subclass. shouldProcess accepts the
 * commit, delegate and sign feedback commands. processReceiverPacket parses the JSON body into the
 * model that matches the command, then passes both the Command and the parsed object to onProcess.
 * Unlike LoginListener, these methods are not final, so subclasses may override them.
 */
package com.dx168.trade.listener;

import com.nortevio.socketConnection.listener.PacketListener;
import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.SocketConnection;
import com.dx168.trade.TradeGsonHelper;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Result;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.google.gson.JsonSyntaxException;

public abstract class NotificationListener implements PacketListener {

    @Override
    public boolean shouldProcess(Packet packet) {
        TradePacket tradePacket = (TradePacket) packet;
        return (tradePacket.header.wCmd == Command.NOTIFICATION_COMMIT_FEEDBACK.getId()
                || tradePacket.header.wCmd == Command.NOTIFICATION_DELEGATE_FEEDBACK.getId()
                || tradePacket.header.wCmd == Command.NOTIFICATION_SIGN_FEEDBACK.getId());
    }

    @Override
    public void processReceiverPacket(Packet packet, SocketConnection connection) {
        try {
            TradePacket tradePacket = (TradePacket) packet;
            Result result;
            // Commit feedback parses as CommitOrder and delegate feedback as DelegateOrder. Sign
            // feedback, the only other accepted command, stays a plain Result, so a subclass
            // should check the Command before downcasting status.
            if (tradePacket.header.wCmd == Command.NOTIFICATION_COMMIT_FEEDBACK.getId()) {
                result = TradeGsonHelper.getGson().fromJson(tradePacket.jsonContent, CommitOrder.class);
            } else if (tradePacket.header.wCmd == Command.NOTIFICATION_DELEGATE_FEEDBACK.getId()) {
                result = TradeGsonHelper.getGson().fromJson(tradePacket.jsonContent, DelegateOrder.class);
            } else {
                result = TradeGsonHelper.getGson().fromJson(tradePacket.jsonContent, Result.class);
            }
            onProcess(Command.fromId(tradePacket.header.wCmd), result);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            onFailure();
        }
    }

    @Override
    public void processSendFailPacket(Packet packet, SocketConnection connection) {
        onFailure();
    }

    public abstract void onProcess(Command command, Result status);

    public abstract void onFailure();
}

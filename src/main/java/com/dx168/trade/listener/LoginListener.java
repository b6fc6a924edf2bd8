/*
 * Routes login and re-login replies from the socket connection to a subclass. shouldProcess
 * accepts a packet only when its header command is LOGIN or LOGIN_AGAIN. processReceiverPacket
 * then parses the JSON body and calls onProcess, while malformed JSON and failed sends both end in
 * onFailure. Both packet methods are final, so subclasses supply only the two callbacks.
 */
package com.dx168.trade.listener;

import com.nortevio.socketConnection.listener.PacketListener;
import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.SocketConnection;
import com.dx168.trade.TradeGsonHelper;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.Result;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.google.gson.JsonSyntaxException;

public abstract class LoginListener implements PacketListener {

    @Override
    public boolean shouldProcess(Packet packet) {
        // Casts without a check, so every packet offered to this listener must be a TradePacket.
        TradePacket tradePacket = (TradePacket) packet;
        return (tradePacket.header.wCmd == Command.LOGIN.getId() || tradePacket.header.wCmd == Command.LOGIN_AGAIN.getId());
    }

    @Override
    public final void processReceiverPacket(Packet packet, SocketConnection connection) {
        try {
            TradePacket tradePacket = (TradePacket) packet;
            // LOGIN parses as LoginResult with loginAgain false. The else branch only ever sees
            // LOGIN_AGAIN here, and it parses a plain Result with loginAgain true.
            if (tradePacket.header.wCmd == Command.LOGIN.getId()) {
                LoginResult status = TradeGsonHelper.getGson().fromJson(tradePacket.jsonContent, LoginResult.class);
                onProcess(status, false);
            } else {
                Result status = TradeGsonHelper.getGson().fromJson(tradePacket.jsonContent, Result.class);
                onProcess(status, true);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            onFailure();
        }
    }

    @Override
    public final void processSendFailPacket(Packet packet, SocketConnection connection) {
        onFailure();
    }

    public abstract void onProcess(Result status, boolean loginAgain);

    public abstract void onFailure();
}

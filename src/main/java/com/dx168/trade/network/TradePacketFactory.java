/*
 * Supplies the socket layer with the trading protocol's packets: heartbeats, frames parsed from
 * the input stream, and a re-login packet built from stored credentials.
 */
package com.dx168.trade.network;

import android.content.Context;
import android.text.TextUtils;

import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.PacketFactory;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.Parameter;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

public class TradePacketFactory implements PacketFactory {

    private Context context;

    public TradePacketFactory(Context context) {
        this.context = context;
    }

    @Override
    public Packet getHeartBeat() {
        // Each call builds a new HEART_HEAT packet with body "{}" and its own sequence number.
        return new TradePacket.PacketBuilder().withWCmd(Command.HEART_HEAT.getId()).build();
    }

    @Override
    public Packet buildPacket(BufferedSource source) throws IOException {
        TradePacket packet = new TradePacket();

        packet.header = Header.build(source);

        //read jsonContent (header is 20 bytes)
        if (packet.header.wLen < 20 || packet.header.wLen > 0xFFFF) {
            // Same check and read as TradePacket.build, since wLen includes the 20-byte header.
            throw new IOException("Invalid packet length: " + packet.header.wLen);
        }
        packet.jsonContent = source.readString(packet.header.wLen - 20, Charset.forName("utf-8"));

        return packet;
    }

    @Override
    public Packet getAuthPacket() {
        String token = TradeHelper.getLoginToken(context);
        String account = TradeHelper.getLoginAccount(context);
        // Returns null when either the stored token or the account is null or empty, so no
        // automatic login is attempted.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            return null;
        }
        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
        paramter.token = token;
        paramter.traderId = account;
        // withWCmd sets the body to "{}" first; withContent then replaces it with the login JSON
        // and recomputes wLen.
        return new TradePacket.PacketBuilder()
                .withWCmd(Command.LOGIN_AGAIN.getId())
                .withContent(paramter.toJson())
                .build();
    }
}

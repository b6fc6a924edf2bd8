/*
 * Frames one trading-socket message as a 20-byte binary header plus a UTF-8 JSON body, with wLen
 * covering both. Incoming frames are parsed by build. Outgoing ones are assembled with
 * PacketBuilder, which stamps a shared sequence number, and toBytes serializes them in the same
 * field order. The Packet overrides let the socket layer spot heartbeats and logins, hold other
 * packets until authentication, match replies by command and sequence, and follow multi-part
 * replies.
 */
package com.dx168.trade.network;

import com.nortevio.socketConnection.network.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class TradePacket extends Packet {
    private static final String TAG = "Packet";
    public static final byte START_FLAG = (byte) 0xFF;

    public Header header;
    public String jsonContent;
    public static final String EMPTY_CONTENT = "{}";

    private static short sequence = 0;

    /**
     * Hands out 0 to 32766 and then starts over. At 32766 it returns 32766 and leaves 32767
     * stored, which the next call resets so that call returns 0; 32767 itself is never returned.
     */
    private static synchronized short nextSequence(){
        if (sequence == 32767) {
            sequence = 0;
        }
        return sequence++;
    }

    public static TradePacket build(BufferedSource readerBuffer) throws IOException {
        TradePacket packet = new TradePacket();

        packet.header = Header.build(readerBuffer);

        //read jsonContent (header is 20 bytes)
        if (packet.header.wLen < 20 || packet.header.wLen > 0xFFFF) {
            // wLen counts the header too, so values under 20 or beyond the 16-bit range are
            // rejected before any body bytes are read.
            throw new IOException("Invalid packet length: " + packet.header.wLen);
        }
        // Reads exactly wLen - 20 body bytes, so wLen 22 yields "{}". Okio throws EOFException if
        // the stream ends first.
        packet.jsonContent = readerBuffer.readString(packet.header.wLen - 20, Charset.forName("utf-8"));
        return packet;
    }

    @Override
    public String getBody() {
        return jsonContent;
    }

    @Override
    public void setBody(String body) {
        jsonContent = body;
    }

    @Override
    public byte[] toBytes() {
        // write socketConnection header
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedSink buffer = null;
        try {
            buffer = Okio.buffer(Okio.sink(out));
            // Four bytes, four shorts, one int and two shorts, each multi-byte value big-endian,
            // make up the 20-byte header that build expects.
            writeHeader(buffer);

            // write json body
            if (jsonContent != null) {
                ByteString byteString = ByteString.encodeUtf8(jsonContent);
                buffer.write(byteString);
            }
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out.toByteArray();
    }

    private void writeHeader(BufferedSink buffer) throws IOException {
        buffer.writeByte(header.bStartFlag);
        buffer.writeByte(header.bVer);
        buffer.writeByte(header.bEncryptFlag);
        buffer.writeByte(header.bFrag);
        buffer.writeShort(header.wLen);
        buffer.writeShort(header.wCmd);
        buffer.writeShort(header.wSeq);
        buffer.writeShort(header.wCrc);
        buffer.writeInt((int) header.dwSID);
        buffer.writeShort(header.wTotal);
        buffer.writeShort(header.wCurSeq);
    }

    @Override
    public String getPacketId() {
        // Combines command and sequence, so command 11008 with sequence 5 gives "11008_5".
        return header.wCmd + "_" + header.wSeq;
    }

    @Override
    public boolean isHeartBeatPacket() {
        return header.wCmd == Command.HEART_HEAT.getId();
    }

    @Override
    public boolean isAuthPacket() {
        return header.wCmd == Command.LOGIN.getId() || header.wCmd == Command.LOGIN_AGAIN.getId();
    }

    @Override
    public boolean isShouldWaitAuth() {
        // Every command except login, login-again, verification code and password reset must wait
        // until authentication is done.
        return !(header.wCmd == Command.LOGIN.getId()
                || header.wCmd == Command.LOGIN_AGAIN.getId()
                || header.wCmd == Command.GET_VARIF_CODE.getId()
                || header.wCmd == Command.RESET_PASSWORD.getId());
    }

    @Override
    public boolean hasNextSubPacket() {
        // wCurSeq is a zero-based part index. With wTotal 3, parts 0 and 1 report that more follow
        // and part 2 does not.
        return header.wTotal > 1 && header.wCurSeq < header.wTotal - 1;
    }

    @Override
    public String toString() {
        return "wCmd: "
                + (Command.fromId(header.wCmd) == null ? String.valueOf(header.wCmd) : Command.fromId(header.wCmd).name())
                + ", packetId: "
                + getPacketId()
                + ", wSeq: "
                + header.wSeq
                + ", body: "
                + jsonContent;
    }

    /**
     * withHeader or withWCmd must be called before withContent, which throws when no header
     * exists.
     */
    public static class PacketBuilder {

        private TradePacket packet;

        public PacketBuilder() {
            packet = new TradePacket();
        }

        public PacketBuilder withHeader(Header header) {
            packet.header = header;
            packet.header.wSeq = nextSequence();
            return this;
        }

        public PacketBuilder withWCmd(int wCmd) {
            // A header, and with it a sequence number, is made only if none exists, so a header
            // set by withHeader keeps its sequence.
            if (packet.header == null) {
                packet.header = new Header();
                packet.header.wSeq = nextSequence();
            }
            packet.header.bStartFlag = START_FLAG;
            packet.header.wCmd = wCmd;
            // Resets the body to "{}" (wLen 22); a following withContent replaces it.
            return withContent(EMPTY_CONTENT);
        }

        public PacketBuilder withContent(String content) {
            if (packet.header == null) {
                throw new RuntimeException("Header must be set before content");
            } else {
                packet.jsonContent = content;
                // wLen is the body's UTF-8 byte count, not its char count, plus 20. For example,
                // "{}" gives 22.
                packet.header.wLen = ByteString.encodeUtf8(content).size() + 20;
                return this;
            }
        }

        public TradePacket build() {
            return packet;
        }
    }
}

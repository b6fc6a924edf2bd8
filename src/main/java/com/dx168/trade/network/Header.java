/*
 * Reads a frame header field by field from an okio source. okio reads shorts and ints big-endian,
 * and each value is masked to its unsigned form.
 */
package com.dx168.trade.network;

import java.io.IOException;

import okio.BufferedSource;

/**
 * The 20-byte big-endian frame header, in TradePacket.writeHeader's order. The 16- and 32-bit
 * fields are unsigned on the wire (commands go above 32767), so they are held in int and long.
 */
public class Header {
    public byte bStartFlag;
    public byte bVer;
    public byte bEncryptFlag;
    public byte bFrag;
    public int wLen;
    public int wCmd;
    public int wSeq;
    public int wCrc;
    public long dwSID;
    public int wTotal;
    public int wCurSeq;

    public static Header build(BufferedSource source) throws IOException {
        Header header = new Header();
        // If the source ends before all 20 bytes, okio throws EOFException, and the bytes already
        // read stay consumed.
        header.bStartFlag = source.readByte();
        header.bVer = source.readByte();
        header.bEncryptFlag = source.readByte();
        header.bFrag = source.readByte();
        // The mask widens without the sign, so 0xFFFF on the wire reads as 65535 rather than -1.
        header.wLen = source.readShort() & 0xFFFF;
        header.wCmd = source.readShort() & 0xFFFF;
        header.wSeq = source.readShort() & 0xFFFF;
        header.wCrc = source.readShort() & 0xFFFF;
        // The long mask keeps all 32 bits, so 0xFFFFFFFF on the wire reads as 4294967295.
        header.dwSID = source.readInt() & 0xFFFFFFFFL;
        header.wTotal = source.readShort() & 0xFFFF;
        header.wCurSeq = source.readShort() & 0xFFFF;
        return header;
    }
}

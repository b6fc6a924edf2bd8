/*
 * SocketConnection calls buildPacket in a loop on its reader thread, getHeartBeat every heartbeat
 * period and getAuthPacket after each connect; an exception from buildPacket drops the connection.
 */
package com.nortevio.socketConnection.network;

import java.io.IOException;

import okio.BufferedSource;

/**
 * The wire of one protocol: reads one packet from the stream and makes the heartbeat and the
 * authentication packets.
 */
public interface PacketFactory {
    Packet getHeartBeat();

    /**
     * Blocks until one whole packet is read.
     */
    Packet buildPacket(BufferedSource source) throws IOException;

    /**
     * The packet sent after each connect when auto auth is on, or null when there is nothing to
     * authenticate with.
     */
    Packet getAuthPacket();
}

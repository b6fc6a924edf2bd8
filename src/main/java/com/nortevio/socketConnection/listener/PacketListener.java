/*
 * SocketConnection asks shouldProcess before each call and logs RuntimeExceptions these methods
 * throw; on a failed packet, isExpired tells a timeout from a write or connection failure.
 */
package com.nortevio.socketConnection.listener;

import com.nortevio.socketConnection.network.Packet;
import com.nortevio.socketConnection.network.SocketConnection;

/**
 * Receives the packets of a connection that it chooses through shouldProcess: the packets read
 * from the server, and the sent packets that got no answer (timed out) or could not be sent.
 * Called on the connection's own threads.
 */
public interface PacketListener {
    boolean shouldProcess(Packet packet);

    void processReceiverPacket(Packet packet, SocketConnection connection);

    void processSendFailPacket(Packet packet, SocketConnection connection);
}

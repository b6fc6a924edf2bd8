/*
 * Protocol subclasses supply the wire form, the id and the packet kinds, while the base class only
 * keeps the expired flag. The flag is volatile because SocketConnection sets it on its worker or
 * reader thread while listeners read it. setExpired is package-private, so only this package
 * changes the flag, and sendPacket clears it on each send.
 */
package com.nortevio.socketConnection.network;

/**
 * One frame of a protocol. A reply carries the same packet id as its request; a reply split into
 * fragments carries hasNextSubPacket on every fragment but the last.
 */
public abstract class Packet {
    private volatile boolean expired;

    public abstract String getBody();

    public abstract void setBody(String body);

    public abstract byte[] toBytes();

    public abstract String getPacketId();

    public abstract boolean isHeartBeatPacket();

    public abstract boolean isAuthPacket();

    /**
     * True when the packet may only be written once the connection is authenticated.
     */
    public abstract boolean isShouldWaitAuth();

    public abstract boolean hasNextSubPacket();

    /**
     * True when the packet was given up because no answer came within the send timeout.
     */
    public boolean isExpired() {
        return expired;
    }

    void setExpired(boolean expired) {
        this.expired = expired;
    }
}

/*
 * Maps a numeric server id to its constant by scanning values(). DX is the only constant, so
 * from(1) and an unknown id such as from(7) both return DX.
 */
package com.nortevio.data.e;

/**
 * The company servers the app can be pointed at; an unknown id falls back to DX.
 */
public enum Server {
    DX(1, "400-820-0000");

    public final int serverId;
    public final String phoneNumber;

    Server(int serverId, String phoneNumber) {
        this.serverId = serverId;
        this.phoneNumber = phoneNumber;
    }

    public static Server from(int serverId) {
        for (Server server : values()) {
            if (server.serverId == serverId) {
                return server;
            }
        }
        return DX;
    }
}

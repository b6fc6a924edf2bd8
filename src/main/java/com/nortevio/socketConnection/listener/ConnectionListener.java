/*
 * connected runs after the socket opens and before any auth packet; connectionError may come
 * without connected when a connect attempt fails.
 */
package com.nortevio.socketConnection.listener;

import com.nortevio.socketConnection.network.SocketConnection;

/**
 * The life of a connection. Called on the connection's own threads.
 */
public interface ConnectionListener {
    void connected(SocketConnection connection);

    void connectionClosed();

    void connectionError(Exception e);

    /**
     * An automatic reconnect will be tried in this many seconds.
     */
    void reconnectingIn(int seconds);
}

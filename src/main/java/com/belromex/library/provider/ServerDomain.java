/*
 * Keeps the back-end host in a static field and builds the service base addresses and ports from
 * it.
 */
package com.belromex.library.provider;

import com.belromex.library.provider.serverConfig.ServerDomainType;

/**
 * Addresses of the back-end hosts. All of them come from one setting, the host that
 * {@link #setHost(String)} receives at the app's start (string resource backend_host).
 */
public class ServerDomain {
    public static final int HTTP_PORT = 18080;
    public static final int QUOTE_PORT = 18081;
    public static final int TRADE_PORT = 18082;

    private static String host;

    public static void setHost(String host) {
        ServerDomain.host = host;
    }

    public static String getHost() {
        return host;
    }

    public static String get(ServerDomainType type) {
        return "http://" + host + ":" + HTTP_PORT;
    }
}

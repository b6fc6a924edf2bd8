/*
 * Service kinds by which ApiFactory picks the client for each API.
 */
package com.belromex.library.provider.serverConfig;

public enum ServerDomainType {
    AGENT, STATISTICS, JRY, ACTIVITY, MOBILE_SERVICE, TOP_BANNER, TRADE, TRADE_PLAN, USER_CENTER, UPDATE, LOCAL_CONFIG
}

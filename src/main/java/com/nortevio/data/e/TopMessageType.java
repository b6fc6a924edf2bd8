/*
 * Five constants with no fields; only their names and order tell them apart.
 */
package com.nortevio.data.e;

/**
 * What the launch advertisement opens; NONE means there is no advertisement, ACTIVITY a web page.
 */
public enum TopMessageType {
    NONE, OPEN_ACCOUNT, TRADE_PLAN, CHAT, ACTIVITY
}

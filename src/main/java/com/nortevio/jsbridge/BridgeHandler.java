/*
 * An implementer gets the call's data as a string and answers through function.
 */
package com.nortevio.jsbridge;

/**
 * Handles one named call that the page sends over the bridge. The function answers the page.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.applib.controller;

/**
 * The app's chat helper: the app creates its subclass once at start, and getInstance returns it.
 */
public abstract class HXSDKHelper {
    private static HXSDKHelper instance;

    protected HXSDKHelper() {
        instance = this;
    }

    public static HXSDKHelper getInstance() {
        return instance;
    }
}

/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, like the settings below it, whereas the Easemob SDK's init sets up its chat
     * client.
     */
    public void init(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setAppInited() {
    }
}

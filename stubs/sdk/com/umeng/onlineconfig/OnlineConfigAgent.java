/* Stand-in for the Umeng online-config SDK, which no registry serves: no parameter is configured online. */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        // Every key gives an empty string, unlike the SDK's online values.
        return "";
    }
}

/*
 * Stand-in for the GeTui push SDK, which no registry serves: no push service; the client id is made
 * once per install. The real service hands each pushed message to the app as a broadcast of the
 * action "com.igexin.sdk.action.<app id>" (here com.igexin.sdk.action.efsmobile, the app's
 * PushReceiver in the manifest) with the message's bytes in the byte[] extra "payload". Here a run
 * (Launch with -Dpush=<payload>) or a test sends that broadcast in the service's place.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    /**
     * The SDK's id comes from its server and may be null before registering; this one is never
     * null.
     */
    public String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("client_id", id).apply();
        }
        return id;
    }
}

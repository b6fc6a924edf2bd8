/*
 * Resolves the company server from the agent id kept in the app-wide preference file. Each getter
 * reads the preference again and calls Server.from, so a later setAgentId changes every following
 * answer.
 */
package com.nortevio.tools;

import android.content.Context;

import com.nortevio.data.e.Server;

/**
 * The agent (company server) chosen for this install.
 */
public class Util {
    private static final String KEY_AGENT_ID = "agent_id";

    /**
     * -1 while no agent is stored.
     */
    public static int getAgentId(Context context) {
        // Without a stored id, Server.from receives -1.
        return SharedPreferenceUtil.getSharedPreference(context).getInt(KEY_AGENT_ID, -1);
    }

    public static void setAgentId(Context context, int agentId) {
        // Written with apply(), so a getAgentId call right after already sees the new id in
        // memory.
        SharedPreferenceUtil.saveInt(context, KEY_AGENT_ID, agentId);
    }

    public static int getCompanyId(Context context) {
        return getServer(context).serverId;
    }

    public static Server getServer(Context context) {
        return Server.from(getAgentId(context));
    }

    public static String getPhoneNumber(Context context) {
        return getServer(context).phoneNumber;
    }
}

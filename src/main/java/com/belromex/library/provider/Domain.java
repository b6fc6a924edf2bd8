/*
 * Holds the current company server as static state, which is Server.DX until setDOMAIN replaces
 * it, along with a debug flag. setupServerDomain looks up the agent for a channel and reports the
 * outcome by local broadcast instead of returning it. Callers must therefore register a receiver
 * for ACTION_SETUP and ACTION_SETUP_FAIL with LocalBroadcastManager before calling it.
 */
package com.belromex.library.provider;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nortevio.data.Agent;
import com.nortevio.data.e.Server;

import rx.Observer;

/**
 * The company server the app talks to, and the lookup that picks it for an install channel.
 */
public class Domain {
    public static final String ACTION_SETUP = "dx_domain_setup";
    public static final String ACTION_SETUP_FAIL = "dx_domain_setup_fail";
    public static final String EXTRA_AGENT = "dx_agent";

    private static Server server = Server.DX;
    private static boolean isDebug;

    public static void setDOMAIN(Server server) {
        Domain.server = server;
    }

    public static Server getDOMAIN() {
        return server;
    }

    public static void setIsDebug(boolean isDebug) {
        Domain.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Asks the agent service which server serves the channel. The answer arrives as the local
     * broadcast {@link #ACTION_SETUP} with the Agent in {@link #EXTRA_AGENT}, or as
     * {@link #ACTION_SETUP_FAIL} when the lookup fails.
     */
    public static void setupServerDomain(Context context, int channelId) {
        // The manager comes from the application context, and the callback captures only this
        // manager, so it keeps no reference to the caller's activity.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // A new agent client is made on every call rather than taken from ApiFactory's cache.
        RetrofitFactory.getAgentRetrofit().create(AgentApi.class).getAgent(channelId)
                .subscribe(new Observer<Agent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        broadcastManager.sendBroadcast(new Intent(ACTION_SETUP_FAIL));
                    }

                    @Override
                    public void onNext(Agent agent) {
                        // The Agent travels as an Intent extra, so it has to be Parcelable or
                        // Serializable. If the call completes without delivering an Agent, neither
                        // broadcast is sent.
                        Intent intent = new Intent(ACTION_SETUP);
                        intent.putExtra(EXTRA_AGENT, agent);
                        broadcastManager.sendBroadcast(intent);
                    }
                });
    }
}

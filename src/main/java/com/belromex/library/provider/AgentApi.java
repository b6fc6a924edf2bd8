/*
 * Retrofit declaration of the agent lookup that Domain.setupServerDomain calls through the agent
 * client, not through ApiFactory's cache.
 */
package com.belromex.library.provider;

import com.nortevio.data.Agent;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AgentApi {
    /**
     * The agent (company server) that serves an install channel.
     */
    @GET("/agent/query")
    Observable<Agent> getAgent(@Query("channel") int channelId);
}

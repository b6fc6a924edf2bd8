/* Stand-in for the NetworkBench (tingyun) performance SDK, which no registry serves: a plain OkHttp client builder. */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public class NBSOkHttp3Instrumentation {
    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }
}

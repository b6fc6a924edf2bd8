/*
 * Retrofit declaration for posting an analytics log string as JSON; it returns a plain Call, so
 * the RxJava adapter is not involved.
 */
package com.belromex.library.provider;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface StatisticsApi {

    @POST("/cgi-bin/efs/config/uploadAnalytics")
    @Headers({
            "Content-Type: application/json"
    })
    Call<Map> sendLog(@Body String logInfo);

}

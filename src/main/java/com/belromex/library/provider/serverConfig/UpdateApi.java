/*
 * Retrofit interface that asks the version endpoint for an update result, sending platform,
 * package name and channel as query parameters.
 */
package com.belromex.library.provider.serverConfig;

import com.nortevio.data.NewUpdateResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface UpdateApi {
    @GET("/cgi-bin/efs/config/queryVersion")
    Observable<NewUpdateResult> checkAppUpdate(@Query("platform") String platform, @Query("packagename") String package_name, @Query("channel") String shortName);
}

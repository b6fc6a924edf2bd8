/*
 * Retrofit declarations that read a config entry, or the config version, for a platform, both as
 * RxJava Observables.
 */
package com.belromex.library.provider.localConfig;

import com.nortevio.data.ConfigResult;
import com.nortevio.data.ConfigVersionResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface LocalConfigApi {
    /**
     * A null platform or key is left out of the query string by Retrofit.
     */
    @GET("/cgi-bin/efs/config/queryConfig")
    Observable<ConfigResult> queryConfig(@Query("platform") String platform, @Query("key") String key);

    @GET("/cgi-bin/efs/config/queryConfigVersion")
    Observable<ConfigVersionResult> queryConfigVersion(@Query("platform") String platform);
}

/*
 * Retrofit interface whose one GET call emits the published activities as an RxJava Observable
 * list.
 */
package com.belromex.library.provider.serverConfig;

import com.nortevio.data.DxActivity;

import java.util.ArrayList;

import retrofit2.http.GET;

import rx.Observable;

public interface TopBannerApi {
    @GET("/activities/published")
    Observable<ArrayList<DxActivity>> getPublishedActivities();
}

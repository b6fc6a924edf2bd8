/*
 * Declares the Retrofit calls of the activity service, which ApiFactory.getActivityApi builds
 * against the ACTIVITY address; each request goes out only once its Observable is subscribed.
 */
package com.belromex.library.provider;

import com.nortevio.data.HomePopWindowMessage;
import com.nortevio.data.TopMessage;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Activities: the home pop-up window and the launch advertisement.
 */
public interface ActivityApi {
    /**
     * hasImg true asks only for articles that carry an image.
     */
    @GET("/activities/popwindow")
    Observable<HomePopWindowMessage> getHomePopWindow(@Query("userType") int userType, @Query("serverId") int serverId, @Query("hasImg") boolean hasImg);

    @GET("/activities/top-message")
    Observable<TopMessage> getTopMessage(@Query("userType") int userType);
}

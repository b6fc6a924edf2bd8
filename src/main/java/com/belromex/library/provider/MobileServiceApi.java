/*
 * Declares the mobile service calls made through ApiFactory.getMobileServiceApi. Important events
 * are paged in two steps: the first page comes from the overload without nextTime, and later pages
 * pass nextTime so that only older events come back. Most calls send the session token as a query
 * parameter, but sendFeedback and getQuotePermissions take none as a parameter.
 */
package com.belromex.library.provider;

import com.nortevio.data.FinanceCalendar;
import com.nortevio.data.ImportantEvent;
import com.nortevio.data.Result;
import com.belromex.library.provider.path.MobileServicePathname;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The mobile service: important events, articles and the finance calendar.
 */
public interface MobileServiceApi {
    /**
     * The newest limit events.
     */
    @GET("/mobile/important-events")
    Observable<List<ImportantEvent>> getImportEvents(@Query("userType") int userType, @Query("token") String token, @Query("limit") int limit);

    /**
     * The next limit events published before nextTime (ms), newest first.
     */
    @GET("/mobile/important-events")
    Observable<List<ImportantEvent>> getImportEvents(@Query("userType") int userType, @Query("nextTime") long nextTime, @Query("token") String token, @Query("limit") int limit);

    /**
     * Fetches one item by its string id, sending the token and serverId with it.
     */
    @GET("/mobile/article")
    Observable<ImportantEvent> getArticleOrActivity(@Query("id") String id, @Query("token") String token, @Query("serverId") int serverId);

    /**
     * The entries published in [startTime, endTime) (ms).
     */
    @GET(MobileServicePathname.getFinanceCalendar)
    Observable<ArrayList<FinanceCalendar>> getFinanceCalendar(@Query("token") String token, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("serverId") int serverId);

    /**
     * The categories the user may see quotes of: {categories: [ids]}.
     */
    @GET("/quote/permissions")
    Observable<JsonObject> getQuotePermissions();

    /**
     * The user's feedback (the feedback screen); the session token goes with every request.
     */
    @FormUrlEncoded
    @POST("/mobile/feedback")
    Observable<Result> sendFeedback(@Field("content") String content);
}

/*
 * Retrofit interface whose single call issues a GET with startTime and endTime as query
 * parameters. It emits the parsed event list through an RxJava Observable, and ServiceAdapter
 * builds its implementation.
 */
package com.nortevio.chart.service;

import com.belromex.library.provider.path.MobileServicePathname;
import com.nortevio.chart.model.FinanceCalendar;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The finance calendar events published between two times (milliseconds), from the same calendar
 * service the app's calendar screens use.
 */
public interface CalendarService {
    @GET(MobileServicePathname.getFinanceCalendar)
    Observable<List<FinanceCalendar>> getFinanceCalendar(@Query("startTime") long startTime, @Query("endTime") long endTime);
}

/*
 * Builds one Retrofit client for CalendarService with RxJava call adapting and Gson parsing, and
 * returns that same instance on every later call.
 */
package com.nortevio.chart.service;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The chart's REST clients on the app's back-end address, built on first use and kept.
 */
public class ServiceAdapter {
    private static CalendarService calendarService;

    /**
     * The method is synchronized so that two threads calling at once cannot each build a client;
     * the base address is read only on the first call, so a later change of the server domain does
     * not reach the kept client.
     */
    public static synchronized CalendarService getCalendarService() {
        if (calendarService == null) {
            calendarService = new Retrofit.Builder()
                    .baseUrl(ServerDomain.get(ServerDomainType.MOBILE_SERVICE))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(CalendarService.class);
        }
        return calendarService;
    }
}

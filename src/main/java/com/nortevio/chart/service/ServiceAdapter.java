package com.nortevio.chart.service;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the chart's REST clients on the app's back-end address.
 */
public class ServiceAdapter {
    public static CalendarService getCalendarService() {
        return new Retrofit.Builder()
                .baseUrl(ServerDomain.get(ServerDomainType.MOBILE_SERVICE))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CalendarService.class);
    }
}

/*
 * Declares three reads without parameters from the trade plan service, made through
 * ApiFactory.getTradePlanApi; their results come in TradePlanResult's Result, List2Result and
 * ListResult wrappers.
 */
package com.belromex.library.provider;

import com.nortevio.data.Bid;
import com.nortevio.data.TradePlan;
import com.nortevio.data.TradePlanResult;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Trade plans, their latest bid and the dynamic list (the home ticker).
 */
public interface TradePlanApi {
    @GET("/tradeplan/last-bid")
    Observable<TradePlanResult.Result<Bid>> getLastBid();

    @GET("/tradeplan/dynamic-list")
    Observable<TradePlanResult.List2Result<String>> getDynamicList();

    @GET("/tradeplan/plans")
    Observable<TradePlanResult.ListResult<TradePlan>> getTradePlanList();
}

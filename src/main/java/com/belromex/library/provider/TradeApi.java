/*
 * Declares the trade account lookups served from the TRADE address through ApiFactory.getTradeApi;
 * each sends a single query value and takes no token parameter.
 */
package com.belromex.library.provider;

import com.nortevio.data.SimpleAccountInfo;
import com.nortevio.data.TradePlanResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Trade accounts looked up over REST (before any trade login).
 */
public interface TradeApi {

    /**
     * The trade account of a mobile number, in account.
     */
    @GET("tradeaccount/byPhone")
    Observable<TradePlanResult.Result> getAccountByPhone(@Query("phone") String phone);

    @GET("tradeaccount/byCardNo")
    Observable<SimpleAccountInfo.Info> getAccountByCardNo(@Query("cardNo") String cardNo);
}

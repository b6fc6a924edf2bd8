/*
 * Trading-status reply. Gson fills the session start and end values as raw longs, the previous and
 * next trading days as Date, and STATUS as a MarketStatusType, alongside the inherited Result
 * fields.
 */
package com.dx168.trade.model;

import com.dx168.trade.model.e.MarketStatusType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 查询交易状态
 */
public class MarketStatus extends Result {

    /**
     * 结束时间
     */
    @SerializedName("ENDTIME")
    public long endTime;

    /**
     * 开始时间
     */
    @SerializedName("STARTTIME")
    public long startTime;

    @SerializedName("TRADEDATESTART")
    public long tradeDateStart;

    /**
     * 上个交易日
     */
    @SerializedName("LASTTRADEDATE")
    public Date lastTradeDate;

    /**
     * 下个交易日
     */
    @SerializedName("TRADEDATE")
    public Date tradeDate;

    @SerializedName("TRADEDATEEND")
    public long tradeDateEnd;

    @SerializedName("STATUS")
    public MarketStatusType status;
}

/*
 * Gson model of a stop-profit or stop-loss row, not a Result; the shared Gson's yyyyMMdd format
 * decodes fdate, and both trigger prices are doubles.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 止盈止损单: closes num of the holding once the last price reaches upPrice or downPrice.
 */
public class StopProfitLossOrder {
    @SerializedName("WAREID")
    public String wareId;

    @SerializedName("BILLNO")
    public String billNo;

    @SerializedName("FDATE")
    public Date fdate;

    @SerializedName("UPPRICE")
    public double upPrice;

    @SerializedName("DOWNPRICE")
    public double downPrice;

    @SerializedName("NUM")
    public int num;
}

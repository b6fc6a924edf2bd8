/*
 * Gson model of one extraction record, not a Result; the date and time arrive as separate strings
 * and, unlike the order classes, are not combined here.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * 提现记录: one cash extraction.
 */
public class ExtractCashDetail {
    @SerializedName("ORDERMONEY")
    public double orderMoney;

    /** yyyyMMdd */
    @SerializedName("ORDERDATE")
    public String orderDate;

    /** HHmmss */
    @SerializedName("ORDERTIME")
    public String orderTime;

    /** 状态, as shown */
    @SerializedName("STATUSDESC")
    public String statusDesc;
}

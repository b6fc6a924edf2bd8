package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * 可提余额
 */
public class ExtractCashBalance extends Result {

    /**
     * 可提余额
     */
    @SerializedName("ENABLEBAL")
    public double enableBal;

    /**
     * 账户余额
     */
    @SerializedName("BALANCE")
    public double balance;

    /**
     * 请求id
     */
    @SerializedName("CUSTTRADEID")
    public String custtradeId;
}

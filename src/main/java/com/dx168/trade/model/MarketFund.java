/*
 * Gson model with two amounts as doubles; a key missing from the reply leaves its field at 0.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * 交易市场资金: the money held in the market account.
 */
public class MarketFund extends Result {
    @SerializedName("BALANCE")
    public double balance;

    @SerializedName("ENABLEOUTMONEY")
    public double enableOutMoney;
}

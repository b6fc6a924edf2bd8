/*
 * Gson model of one fee tier: two doubles read from the MAXMONEY and POUNDAGE keys.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * 划转手续费: the fee for a transfer of at most maxMoney.
 */
public class TradePoundage {
    @SerializedName("MAXMONEY")
    public double maxMoney;

    @SerializedName("POUNDAGE")
    public double poundage;
}

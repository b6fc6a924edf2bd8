/*
 * Gson model of an unfilled order row, not a Result; CancelOrder reuses its five fields, so a
 * field added here appears in both.
 */
package com.dx168.trade.model;

import com.dx168.trade.model.e.BuyOrSalType;
import com.google.gson.annotations.SerializedName;

/**
 * 未成交委托: the unfilled part of a pending order.
 */
public class NoCommitOrder {
    @SerializedName("WAREID")
    public String wareId;

    @SerializedName("BUYORSAL")
    public BuyOrSalType buyOrSal;

    @SerializedName("NUM")
    public int num;

    @SerializedName("PRICE")
    public double price;

    @SerializedName("SERIALNO")
    public String serialNo;
}

package com.dx168.trade.model;

import com.dx168.trade.model.e.BuyOrSalType;
import com.google.gson.annotations.SerializedName;

/**
 * 撤单: a cancelled order and how many lots were cancelled.
 */
public class CancelOrder {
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

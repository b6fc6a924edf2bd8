/*
 * Gson model of one condition order; it is not a Result, so it carries no state or msg of its own.
 */
package com.dx168.trade.model;

import com.dx168.trade.model.e.BuyOrSalType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 条件单: places a limit order at price once the last price meets condition against touchPrice.
 */
public class ConditionOrder {
    @SerializedName("WAREID")
    public String wareId;

    @SerializedName("BILLNO")
    public String billNo;

    /**
     * Decoded as a java.util.Date through the shared Gson's yyyyMMdd format, unlike the string
     * dates of the order classes.
     */
    @SerializedName("FDATE")
    public Date fdate;

    /** 设置时间, milliseconds */
    @SerializedName("SETTIME")
    public String setTime;

    @SerializedName("BUYORSAL")
    public BuyOrSalType buyOrSal;

    /** 触发条件, as shown (e.g. "≥26.90") */
    @SerializedName("CONDITION")
    public String condition;

    @SerializedName("TOUCHPRICE")
    public double touchPrice;

    @SerializedName("PRICE")
    public double price;

    @SerializedName("NUM")
    public int num;

    @SerializedName("REMARK")
    public String remark;

    /**
     * Builds the quote key by putting the fixed prefix before wareId; a null wareId gives the
     * prefix followed by "null".
     */
    public String getQuoteId() {
        return "NFXG." + wareId;
    }
}

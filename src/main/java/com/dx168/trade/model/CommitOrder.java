/*
 * Gson model of a fill; it inherits state and msg from Result, and getDateTime joins the separate
 * date and time strings into one Joda DateTime.
 */
package com.dx168.trade.model;

import com.dx168.trade.model.e.BuyOrSalType;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * 成交单: a fill, as listed by the fill queries and pushed as 30002.
 */
public class CommitOrder extends Result {
    @SerializedName("WAREID")
    public String wareId;

    @SerializedName("BUYORSAL")
    public BuyOrSalType buyOrSal;

    /** 成交数量 */
    @SerializedName("NUM")
    public int num;

    /** 成交价格 */
    @SerializedName("PRICE")
    public double price;

    /** 成交编号 */
    @SerializedName("CONTNO")
    public String contNo;

    /** 委托编号 */
    @SerializedName("SERIALNO")
    public String serialNo;

    /** yyyyMMdd */
    @SerializedName("DATE")
    public String date;

    /** HHmmss */
    @SerializedName("FTIME")
    public String ftime;

    /**
     * Joins the 8-digit date and the 6-digit ftime into the 14 characters the pattern expects; a
     * null part becomes the text "null", and parseDateTime then throws IllegalArgumentException.
     */
    public DateTime getDateTime() {
        return DateTimeFormat.forPattern("yyyyMMddHHmmss").parseDateTime(date + ftime);
    }
}

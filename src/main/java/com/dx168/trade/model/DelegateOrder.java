/*
 * Gson model of an order; it extends Result, so the same class serves as a whole reply and as a
 * list row. cstatus turns the wire digit into a DelegateState.
 */
package com.dx168.trade.model;

import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * 委托单: the reply to placing or cancelling an order, a row of the order queries and the body of
 * the 30001 push.
 */
public class DelegateOrder extends Result {
    @SerializedName("WAREID")
    public String wareId;

    @SerializedName("BUYORSAL")
    public BuyOrSalType buyOrSal;

    /** 委托数量 */
    @SerializedName("NUM")
    public int num;

    /** 成交数量 */
    @SerializedName("CONTNUM")
    public int contNum;

    /** 委托价格 */
    @SerializedName("PRICE")
    public double price;

    /** 冻结保证金 */
    @SerializedName("BAILMONEY")
    public double bailMoney;

    /**
     * An unknown wire code leaves cstatus null, because Gson maps only the four names that
     * DelegateState declares.
     */
    @SerializedName("CSTATUS")
    public DelegateState cstatus;

    @SerializedName("SERIALNO")
    public String serialNo;

    /** yyyyMMdd */
    @SerializedName("DATE")
    public String date;

    /** HHmmss */
    @SerializedName("TIME")
    public String time;

    /**
     * Same key form as ConditionOrder.getQuoteId, so an order and a condition order on the same
     * ware share one quote.
     */
    public String getQuoteId() {
        return "NFXG." + wareId;
    }

    /**
     * Joins date and time the same way as CommitOrder.getDateTime and parses them in the default
     * time zone; a missing or short part makes it throw.
     */
    public DateTime getDateTime() {
        return DateTimeFormat.forPattern("yyyyMMddHHmmss").parseDateTime(date + time);
    }
}

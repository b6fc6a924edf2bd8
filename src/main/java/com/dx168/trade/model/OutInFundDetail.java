/*
 * These fields have no @SerializedName, so Gson matches the reply keys by these exact names,
 * return_url included.
 */
package com.dx168.trade.model;

/**
 * Reply to a transfer in or out: the bank gateway page and the amount. The field names are the
 * form fields PayActivity posts to the gateway, so they are plain strings.
 */
public class OutInFundDetail extends Result {
    public String gateway;
    public String amount;
    public String return_url;
}

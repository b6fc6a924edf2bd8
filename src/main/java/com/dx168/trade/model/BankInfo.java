/*
 * Gson model of the bank query reply; each field is read from one upper-case wire key, and every
 * value stays a string.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * The bank card bound to the trade account.
 */
public class BankInfo {
    @SerializedName("BANKCARDNUMBER")
    public String bankcardNumber;

    /** 开户进度; "3" and above: the account is opened */
    @SerializedName("CURRENNODE")
    public String currenNode;

    @SerializedName("BANKCODE")
    public String bankCode;
}

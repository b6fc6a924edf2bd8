/*
 * Gson model that holds the bank id string under the wire key ID.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * 银行编号 used by the transfer requests.
 */
public class BankId {
    @SerializedName("ID")
    public String id;
}

/*
 * Any other code, such as lower-case "b", decodes to null.
 */
package com.dx168.trade.model.e;

import com.google.gson.annotations.SerializedName;

/**
 * Direction of an order; the wire code is the @SerializedName.
 */
public enum BuyOrSalType {
    @SerializedName("B")
    BUY,
    @SerializedName("S")
    SELL
}

/*
 * Gson decodes it from the one-letter codes; any other letter yields null.
 */
package com.dx168.trade.model.e;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the market takes orders.
 */
public enum MarketStatusType {
    @SerializedName("O")
    STATUS_OPEN,
    @SerializedName("C")
    STATUS_CLOSE
}

/*
 * Serialized as the literal comparison strings; ConditionOrder.condition does not use this type
 * and stays display text.
 */
package com.dx168.trade.model.e;

import com.google.gson.annotations.SerializedName;

/**
 * How a condition order's trigger price is compared with the last price.
 */
public enum ConditionType {
    @SerializedName(">=")
    GREAT_EQUAL,
    @SerializedName("<=")
    LESS_EQUAL
}

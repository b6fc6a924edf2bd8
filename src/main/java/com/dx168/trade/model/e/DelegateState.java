/*
 * Gson maps the codes "1" to "4" to these constants; desc holds the label shown for each state and
 * is fixed at construction.
 */
package com.dx168.trade.model.e;

import com.google.gson.annotations.SerializedName;

/**
 * State of a delegate order, with the text shown for it.
 */
public enum DelegateState {
    @SerializedName("1")
    UN_COMMITTED("未成交"),
    @SerializedName("2")
    PART_COMMITTED("部分成交"),
    @SerializedName("3")
    COMMITTED("已成交"),
    @SerializedName("4")
    CANCELED("已撤单");

    public final String desc;

    DelegateState(String desc) {
        this.desc = desc;
    }
}

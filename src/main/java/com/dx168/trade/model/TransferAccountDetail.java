/*
 * Gson model of a transfer record, with helpers that turn its date, type and status codes into a
 * DateTime and display text. The private constants name the codes the helpers test.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * 转账流水: one transfer between bank and market; the amount is negative for a transfer out.
 */
public class TransferAccountDetail {
    private static final int TYPE_IN = 1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_PROCESSING = 1;

    /** yyyyMMdd */
    @SerializedName("FDATE")
    public String fdate;

    /** HHmmss */
    @SerializedName("FTIME")
    public String ftime;

    /** 1 转入, 2 转出 */
    @SerializedName("TRADETYPE")
    public int tradeType;

    /** 0 成功, 1 处理中, 2 失败 */
    @SerializedName("STATUS")
    public int status;

    @SerializedName("MONEYCOUNTT")
    public double moneyCountt;

    public DateTime getDateTime() {
        // Needs an 8-digit fdate and a 6-digit ftime; a null or short part makes the parse throw.
        return DateTimeFormat.forPattern("yyyyMMddHHmmss").parseDateTime(fdate + ftime);
    }

    /**
     * Any value other than 1, including an unset 0, shows as 转出.
     */
    public String getTradeTypeHint() {
        return tradeType == TYPE_IN ? "转入" : "转出";
    }

    /**
     * Only 0 and 1 are tested; every other status, such as 2 or an unknown 7, shows as 失败.
     */
    public String getStatusHint() {
        if (status == STATUS_SUCCESS) {
            return "成功";
        }
        return status == STATUS_PROCESSING ? "处理中" : "失败";
    }
}

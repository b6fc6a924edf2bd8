/*
 * Common envelope for trade server replies: STATE, ADAPTER, MSG and ERRMSG, plus a typed payload
 * under DATES. isSuccess is true only when STATE equals the StatusCode.SUCCESS id, 0.
 */
package com.dx168.trade.model;

import com.nortevio.data.Jsonable;
import com.dx168.trade.TradeGsonHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Result<T> implements Jsonable {
    /**
     * Defaults to -1, the FAILURE id, so a reply without STATE reads as unsuccessful.
     */
    @SerializedName("STATE")
    public int state = -1;

    @SerializedName("ADAPTER")
    public String adapter;

    @SerializedName("MSG")

    public String msg;

    @SerializedName("ERRMSG")
    public String errMsg;

    @SerializedName("DATES")
    public T data;

    public boolean isSuccess() {
        return state == StatusCode.SUCCESS.getId();
    }

    @Override
    public String toJson() {
        return TradeGsonHelper.getGson().toJson(this);
    }

    /**
     * List replies use DATAS, not DATES; the list starts empty when DATAS is absent.
     */
    public static class ListResult<T> extends Result {
        @SerializedName("DATAS")
        public List<T> datas = new ArrayList<T>();
    }

    public static class OrderData {
        @SerializedName("SERIALNO")
        public String serialno;

        @SerializedName("FDATE")
        public Date fdate;
    }
}

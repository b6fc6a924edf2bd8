/*
 * One shared Gson, built once at class load; every trade body is decoded through it, so its date
 * format applies to all Date fields.
 */
package com.dx168.trade;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson of the trade wire: dates are days written yyyyMMdd; the model.e enums carry their wire
 * codes in @SerializedName.
 */
public class TradeGsonHelper {
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd").create();

    public static Gson getGson() {
        return gson;
    }
}

/*
 * Turns the bank config JSON in the app's assets into BankInfo objects and looks one up by bank
 * code. The file is read and parsed again on every call, and no result is cached.
 */
package com.dx168.efsmobile.config;

import android.content.Context;

import com.nortevio.data.BankInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Reads the local bank config shipped in assets: the limits, texts and icon of each bank that
 * the transfer forms show.
 */
public class IndexConfigHelper {
    private static final String BANK_CONFIG = "config/bank_config.json";

    /**
     * The config entry whose bankCode equals code, or null when there is none.
     */
    public static BankInfo getBankInfoByCode(Context context, String code) throws IOException {
        // The reader is closed by try-with-resources even when parsing throws. An IOException from
        // opening the asset goes to the caller.
        try (Reader reader = new InputStreamReader(context.getAssets().open(BANK_CONFIG), "UTF-8")) {
            List<BankInfo> banks = new Gson().fromJson(reader, new TypeToken<List<BankInfo>>() {
            }.getType());
            // This is a linear scan, so when two entries share a code the first one in the file
            // wins.
            for (BankInfo bank : banks) {
                if (bank.bankCode.equals(code)) {
                    return bank;
                }
            }
            return null;
        }
    }
}

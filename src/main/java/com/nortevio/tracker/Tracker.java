/*
 * Builds each LogData and posts it as JSON through the statistics API of ApiFactory, one
 * asynchronous call per record. A single lazily made instance is shared.
 */
package com.nortevio.tracker;

import android.content.Context;

import com.belromex.library.provider.ApiFactory;
import com.google.gson.Gson;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends analytics records to the statistics service, one request per record.
 */
public class Tracker {
    private static Tracker instance;

    private Tracker() {
    }

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void addLog(LogData.Builder builder) {
        LogData data = builder.build();
        // Gson writes the public fields event, attributes and time. The call runs on Retrofit's
        // thread, and both callbacks are empty, so a failed send is neither retried nor reported.
        ApiFactory.getStatisticsApi().sendLog(new Gson().toJson(data)).enqueue(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
            }
        });
    }
}

package com.dx168.efsmobile.config;

import android.content.Context;

/**
 * The points where the app hands the chart library what it needs before a chart shows: the
 * server address (setUpDomain), the category's settings when a detail screen is created
 * (setUpOnCreate) and, once the user's permissions are loaded, what depends on them
 * (setUpOnStart). In this build the chart library reads the server address from the app's one
 * address setting (ServerDomain), keeps its index settings itself and opens every line type to
 * every category, and the user's permissions are the categories QuoteUtil.checkHasPermission
 * reads, so nothing is handed over here.
 */
public class ChartFragmentConfigHelper {

    public static void setUpDomain() {
    }

    public static void setUpOnCreate(Context context, String categoryId) {
    }

    public static void setUpOnStart(Context context, String categoryId) {
    }
}

/*
 * Three hooks with empty bodies, so calling them in any order, or not at all, changes nothing;
 * their Context and categoryId arguments are never read.
 */
package com.dx168.efsmobile.config;

import android.content.Context;

/**
 * Where the app hands the chart library its server, category settings and permissions. Nothing
 * is handed over: in this build the chart library reads them itself (ServerDomain, its own index
 * settings, QuoteUtil.checkHasPermission).
 */
public class ChartFragmentConfigHelper {

    public static void setUpDomain() {
    }

    public static void setUpOnCreate(Context context, String categoryId) {
    }

    public static void setUpOnStart(Context context, String categoryId) {
    }
}

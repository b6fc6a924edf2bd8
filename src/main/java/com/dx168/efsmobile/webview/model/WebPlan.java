/*
 * Two final strings that buildTradePlanIntent appends to the trade-plan page address as the planId
 * and yieldRate query parameters.
 */
package com.dx168.efsmobile.webview.model;

/**
 * The trade plan a trade-plan page shows: its id and yield rate.
 */
public class WebPlan {
    public final String planId;
    public final String yieldRate;

    public WebPlan(String planId, String yieldRate) {
        this.planId = planId;
        this.yieldRate = yieldRate;
    }
}

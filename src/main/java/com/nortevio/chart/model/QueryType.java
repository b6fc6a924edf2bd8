/*
 * Tells a series request which part of the timeline to load.
 */
package com.nortevio.chart.model;

/**
 * NORMAL loads the latest series, FUTURE what came after the last bar held, HISTORY a page of
 * bars before the first one held.
 */
public enum QueryType {
    NORMAL, FUTURE, HISTORY
}

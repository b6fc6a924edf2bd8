/*
 * Plain holder filled from a series answer; nothing here checks or derives its fields.
 */
package com.nortevio.chart.model;

import org.joda.time.DateTime;

/**
 * What a series answer says about the category: its trade date, the close before the series and
 * the time of the first bar held (where the next history page ends).
 */
public class CategoryInfo {
    public DateTime tradeDate;
    public float preClose;
    public DateTime start;
}

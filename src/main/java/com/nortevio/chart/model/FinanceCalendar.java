package com.nortevio.chart.model;

/**
 * A finance calendar event as the chart's calendar call returns it. Its JSON has the field names
 * of the app's own calendar item, so the host can read it as one.
 */
public class FinanceCalendar {
    public String title;
    public String country;
    public String category;
    public int importance;
    public String previous;
    public String forecast;
    public String actual;
    public long publishTimeMs;
    public String explain;
}

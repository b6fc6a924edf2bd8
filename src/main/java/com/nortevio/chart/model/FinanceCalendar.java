package com.nortevio.chart.model;

/**
 * A finance calendar event as the chart's calendar call returns it: the app's own calendar item
 * under the chart's name.
 */
public class FinanceCalendar extends com.nortevio.data.FinanceCalendar {
}

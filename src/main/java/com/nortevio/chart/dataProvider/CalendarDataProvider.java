/*
 * Holds one process-wide calendar list, reached through the static instance. setFinanceCalendars
 * replaces the list, and the getter returns that same list rather than a copy, so every caller
 * sees the same contents.
 */
package com.nortevio.chart.dataProvider;

import com.nortevio.chart.model.FinanceCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar events of the trading day last loaded.
 */
public class CalendarDataProvider {
    private static final CalendarDataProvider INSTANCE = new CalendarDataProvider();
    private List<FinanceCalendar> financeCalendars = new ArrayList<FinanceCalendar>();

    public static CalendarDataProvider getInstance() {
        return INSTANCE;
    }

    public List<FinanceCalendar> getFinanceCalendars() {
        return financeCalendars;
    }

    public void setFinanceCalendars(List<FinanceCalendar> financeCalendars) {
        this.financeCalendars = financeCalendars;
    }
}

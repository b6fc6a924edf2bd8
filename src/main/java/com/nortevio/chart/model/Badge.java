/*
 * Turns one page of calendar events into numbered time marks, which AvgChartView.setBadges draws
 * along the bottom of the intraday chart.
 */
package com.nortevio.chart.model;

import com.nortevio.chart.view.CalendarPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered mark on the intraday chart at the time of a calendar event. The number is the
 * event's number in the calendar pager.
 */
public class Badge {
    public final long time;
    public final String label;

    public Badge(long time, String label) {
        this.time = time;
        this.label = label;
    }

    /**
     * The badges of the events shown on one page of the calendar pager.
     */
    public static List<Badge> buildFromCalendars(List<FinanceCalendar> calendars, int page) {
        List<Badge> badges = new ArrayList<Badge>();
        if (calendars == null) {
            // A null list gives an empty, mutable list rather than null.
            return badges;
        }
        // The page covers indexes from page × PAGE_SIZE up to, but not including, (page + 1) ×
        // PAGE_SIZE, cut at the list size; with a page size of 4, page 1 of six events covers
        // indexes 4 and 5.
        int end = Math.min(calendars.size(), (page + 1) * CalendarPager.PAGE_SIZE);
        for (int i = page * CalendarPager.PAGE_SIZE; i < end; i++) {
            // Numbers count from one across the whole list, not from the page start, so those two
            // events read "5" and "6".
            badges.add(new Badge(calendars.get(i).publishTimeMs, String.valueOf(i + 1)));
        }
        return badges;
    }
}

/*
 * Lays out a trading day as absolute session intervals and converts between clock times and
 * positions counted in trading minutes. parse turns the template into minute offsets from the
 * trade date's midnight. buildFromBondCategory picks the latest trade date whose first session has
 * begun, and sessionsOf places the offsets on real dates, moving TD night sessions to the previous
 * trading day. indexOf and timeAt are inverses that the chart views use for x positions and
 * touches, and getStartTime combines them to find a bar's start. The two-day axis reuses the
 * template and is cached on the one-day axis.
 */
package com.nortevio.chart.model;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The trading sessions of one trading day (two for the two-day line), built from a category's
 * session template (sessions in order, each "HH:mm-HH:mm", e.g. "06:00-04:00" or
 * "20:00-02:30;09:00-11:30;13:30-15:30"). Trading days are Monday to Friday. A day opens on its
 * trade date and may run past midnight, except on a TD market, whose night sessions lie on the
 * previous trading day's evening. Positions on the axis count trading minutes only.
 */
public class TimerAxis {
    /**
     * Finds each session as hours and minutes on both sides of a dash; text between matches, such
     * as the semicolons, is ignored.
     */
    private static final Pattern SESSION = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");
    private static final int DAY = 24 * 60;

    /**
     * Session bounds in minutes from midnight of the trade date, increasing from one session to
     * the next; values beyond 1440 run into the following day.
     */
    private final int[][] template;
    private final boolean isTd;
    /**
     * The last of the dates given, that is, the day this axis is for; the two-day axis is built
     * back from it.
     */
    private final LocalDate tradeDate;
    /**
     * Absolute start and end of every session of every date given, in time order; getSessions
     * returns this list itself, so a caller that changes it changes the axis.
     */
    private final List<DateTime[]> sessions = new ArrayList<DateTime[]>();
    /**
     * Built by the first returnOrCreateAvg2d call and kept.
     */
    private TimerAxis avg2d;

    private TimerAxis(int[][] template, boolean isTd, LocalDate... tradeDates) {
        this.template = template;
        this.isTd = isTd;
        // Callers pass earlier dates first, so appending each date's sessions keeps the list in
        // time order.
        this.tradeDate = tradeDates[tradeDates.length - 1];
        for (LocalDate date : tradeDates) {
            sessions.addAll(sessionsOf(template, isTd, date));
        }
    }

    /**
     * The axis of the current trading day: the latest one that has opened by now.
     */
    public static TimerAxis buildFromBondCategory(String bondCategory, boolean isTd) {
        int[][] template = parse(bondCategory);
        DateTime now = DateTime.now();
        // A TD market's Monday opens on Friday evening, so the search starts a few days ahead.
        LocalDate date = latestTradeDate(now.toLocalDate().plusDays(4));
        // Steps back one trading day at a time until the day's first session has started; for
        // "09:00-15:00" at Tuesday 08:00, today plus four is Saturday, which becomes Friday, then
        // the search steps back through Thursday and Wednesday to Tuesday, which is still closed,
        // and stops on Monday.
        while (sessionsOf(template, isTd, date).get(0)[0].isAfter(now)) {
            date = previousTradeDate(date);
        }
        return new TimerAxis(template, isTd, date);
    }

    private static int[][] parse(String bondCategory) {
        List<int[]> list = new ArrayList<int[]>();
        // A null category is read as empty text, which yields the whole-day template below.
        Matcher matcher = SESSION.matcher(bondCategory == null ? "" : bondCategory);
        int previousEnd = 0;
        while (matcher.find()) {
            int start = Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2));
            int end = Integer.parseInt(matcher.group(3)) * 60 + Integer.parseInt(matcher.group(4));
            // A session that starts earlier on the clock than the previous one ended belongs to
            // the next day: for "20:00-02:30;09:00-11:30", the first session becomes 1200-1590,
            // and 09:00 (540) moves to 1980.
            while (start < previousEnd) {
                start += DAY;
            }
            // An end at or before its start wraps past midnight, so "06:00-04:00" becomes
            // 360-1680, and an equal start and end spans a full day.
            while (end <= start) {
                end += DAY;
            }
            list.add(new int[]{start, end});
            previousEnd = end;
        }
        // With no readable session the day is one session from midnight to midnight, so later code
        // never meets an empty template.
        if (list.isEmpty()) {
            list.add(new int[]{0, DAY});
        }
        return list.toArray(new int[list.size()][]);
    }

    private static List<DateTime[]> sessionsOf(int[][] template, boolean isTd, LocalDate tradeDate) {
        // A TD market's night sessions (before midnight) lie on the previous trading day.
        boolean night = isTd && template[template.length - 1][1] > DAY;
        List<DateTime[]> list = new ArrayList<DateTime[]>();
        for (int[] session : template) {
            // In a night layout, sessions starting at minute 1440 or later belong to the trade
            // date, and earlier ones to the previous trading day; otherwise every offset counts
            // from the trade date's midnight.
            boolean onTradeDate = !night || session[0] >= DAY;
            DateTime day = (onTradeDate ? tradeDate : previousTradeDate(tradeDate)).toDateTimeAtStartOfDay();
            int shift = night && onTradeDate ? DAY : 0;
            list.add(new DateTime[]{day.plusMinutes(session[0] - shift), day.plusMinutes(session[1] - shift)});
        }
        return list;
    }

    /**
     * Only Saturday and Sunday are skipped; a weekday is returned as it is.
     */
    private static LocalDate latestTradeDate(LocalDate date) {
        while (date.getDayOfWeek() > DateTimeConstants.FRIDAY) {
            date = date.minusDays(1);
        }
        return date;
    }

    /**
     * A Monday gives the Friday before it.
     */
    public static LocalDate previousTradeDate(LocalDate date) {
        return latestTradeDate(date.minusDays(1));
    }

    public DateTime getOpenTime() {
        return sessions.get(0)[0];
    }

    public DateTime getEndTime() {
        return sessions.get(sessions.size() - 1)[1];
    }

    /**
     * The last bar of the day ends with the last session.
     */
    public DateTime getEndTimeOfData() {
        return getEndTime();
    }

    public List<DateTime[]> getSessions() {
        return sessions;
    }

    /**
     * Sums the session lengths in whole minutes; sessions 09:00-11:30 and 13:30-15:30 give 150 +
     * 120 = 270.
     */
    public int getTotalMinutes() {
        int total = 0;
        for (DateTime[] session : sessions) {
            total += (int) ((session[1].getMillis() - session[0].getMillis()) / 60000);
        }
        return total;
    }

    /**
     * The position of a time in trading minutes from the open; a time between sessions sits at
     * the end of the session before it, and times outside the day at its ends.
     */
    public float indexOf(long millis) {
        // With those sessions, 12:00 gives 150 (the end of the morning session) and 14:00 gives
        // 150 + 30 = 180.
        float index = 0;
        for (DateTime[] session : sessions) {
            long start = session[0].getMillis();
            long end = session[1].getMillis();
            if (millis >= end) {
                index += (end - start) / 60000f;
            } else {
                if (millis > start) {
                    index += (millis - start) / 60000f;
                }
                break;
            }
        }
        return index;
    }

    /**
     * Walks the sessions, subtracting each one's length until the index falls inside one. An index
     * past the last session gives the close, and a negative index gives a time before the open,
     * which is why the views clamp it at 0 first.
     */
    public long timeAt(float index) {
        for (DateTime[] session : sessions) {
            long start = session[0].getMillis();
            float length = (session[1].getMillis() - start) / 60000f;
            if (index < length) {
                return start + (long) (index * 60000);
            }
            index -= length;
        }
        return getEndTime().getMillis();
    }

    /**
     * The first minute of the bar of the given length that holds the time. Bars are counted from
     * the open in trading minutes, so they follow the sessions rather than the clock.
     */
    public DateTime getStartTime(DateTime time, int minutes) {
        // The position is cut to whole minutes; with 120-minute bars and the sessions above, 14:10
        // is index 190, and 190 / 120 × 120 = 120 gives 11:00, a bar that spans the lunch break.
        int index = (int) indexOf(time.getMillis());
        return new DateTime(timeAt(index / minutes * minutes));
    }

    /**
     * The axis of the trading day before this one and this one.
     */
    public TimerAxis returnOrCreateAvg2d() {
        // Uses the same template and TD flag, with the previous trading day's sessions placed
        // first.
        if (avg2d == null) {
            avg2d = new TimerAxis(template, isTd, previousTradeDate(tradeDate), tradeDate);
        }
        return avg2d;
    }
}

/*
 * Lists the periods with their wire names and bar lengths. getByValue maps a saved or received
 * name back to its constant by a linear search.
 */
package com.nortevio.chart.model;

/**
 * The chart's periods: the intraday lines (one and two days) and the K-lines. value is the name
 * on the wire and in saved state; minutesOfAdjacentData is the length of one bar in minutes.
 */
public enum LineType {
    avg("avg", 1),
    avg2d("avg2d", 1),
    k5m("k5m", 5),
    k15m("k15m", 15),
    k30m("k30m", 30),
    k60m("k60m", 60),
    k120m("k120m", 120),
    k180m("k180m", 180),
    k240m("k240m", 240),
    /**
     * Day, week and month are fixed minute counts, and a month is always 30 days, or 43200
     * minutes, whatever the calendar month.
     */
    k1d("k1d", 60 * 24),
    k1w("k1w", 60 * 24 * 7),
    k1M("k1M", 60 * 24 * 30);

    public final String value;
    public final int minutesOfAdjacentData;

    LineType(String value, int minutesOfAdjacentData) {
        this.value = value;
        this.minutesOfAdjacentData = minutesOfAdjacentData;
    }

    /**
     * Returns null for a value that names no line type.
     */
    public static LineType getByValue(String value) {
        for (LineType lineType : values()) {
            // Matching is exact and case-sensitive, so "k1m" finds nothing while "k1M" is the
            // month; a null value also gives null, because equals(null) is false.
            if (lineType.value.equals(value)) {
                return lineType;
            }
        }
        return null;
    }
}

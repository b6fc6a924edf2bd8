/*
 * A mutable series point shared by the intraday line, the K-lines and pushed quotes. fixDate fills
 * in the time by which the chart places a point. copy makes a field-by-field duplicate, which
 * ChartUtil then edits into the bar in progress.
 */
package com.nortevio.chart.model;

import org.joda.time.DateTime;

/**
 * One point of a series: a minute of the intraday line or one K-line bar. tradeDate is the time
 * of the bar (its first minute; the trade date for daily and longer bars), updateTime the time of
 * its last price. A pushed quote is held in the same form, with tradeDate the time of the quote.
 */
public class QuoteData {
    public String sid;
    public DateTime tradeDate;
    public DateTime updateTime;
    public float open;
    public float close;
    public float high;
    public float low;
    public float avg;
    public float volume;
    public float totalVolume;

    /**
     * A pushed quote carries only its time: it becomes the update time as well, which places the
     * point on the time axis.
     */
    public void fixDate() {
        // An update time that is already set is kept, so calling this again, or on a loaded bar,
        // changes nothing.
        if (updateTime == null) {
            updateTime = tradeDate;
        }
    }

    public QuoteData copy() {
        QuoteData quoteData = new QuoteData();
        quoteData.sid = sid;
        // Joda DateTime values are immutable, so the copy shares them, and changing a time on one
        // point never changes the other.
        quoteData.tradeDate = tradeDate;
        quoteData.updateTime = updateTime;
        quoteData.open = open;
        quoteData.close = close;
        quoteData.high = high;
        quoteData.low = low;
        quoteData.avg = avg;
        quoteData.volume = volume;
        quoteData.totalVolume = totalVolume;
        return quoteData;
    }
}

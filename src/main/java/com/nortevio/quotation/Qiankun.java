/*
 * Holds one pushed notice in public fields that receivers read directly, with no logic or defaults
 * beyond Java's nulls and zeros.
 */
package com.nortevio.quotation;

/**
 * A pushed signal that the Qiankun index of a category has new data for a k-line period.
 */
public class Qiankun {
    public String sid;
    /** The index the signal belongs to, e.g. "QK". */
    public String field;
    /** The k-line period, a chart line type value such as "k5m". */
    public String period;
    /** Start of the new bar (ms). */
    public long beginDateTime;
    public long updateTime;
}

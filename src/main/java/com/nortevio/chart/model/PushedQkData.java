/*
 * Plain holder for a pushed index signal; lineType stays a wire name, which LineType.getByValue
 * turns back into a constant.
 */
package com.nortevio.chart.model;

import org.joda.time.DateTime;

/**
 * A pushed signal of a server-computed index: type names the index, lineType the period it was
 * computed for, and tradeDateNext the bar from which the chart fetches it again.
 */
public class PushedQkData {
    public String sid;
    public String lineType;
    public DateTime tradeDateNext;
    public DateTime tradeDatePre;
    public String type;
}

/*
 * Holds the points and scale that AvgChartView reads on setData. Points, digits, close before and
 * range are fixed at construction, while the time axis and bottom labels are attached afterwards
 * through their setters. The chart draws no lines until a time axis is attached.
 */
package com.nortevio.chart.model;

import java.util.List;

/**
 * What the intraday chart draws: the price and average points, the close it is measured against,
 * the value range and the time axis.
 */
public class AvgLineChartData {
    public final List<QuoteData> points;
    public final int decimalDigits;
    public final float preClose;
    public final float maxValue;
    public final float minValue;
    public TimerAxis timerAxis;
    public AxisX axisXBottom;

    /**
     * Takes minValue before maxValue, the reverse of the field order; ChartUtil.createAvgLineData
     * passes base - diff, then base + diff.
     */
    public AvgLineChartData(List<QuoteData> points, int decimalDigits, float preClose, float minValue, float maxValue) {
        this.points = points;
        this.decimalDigits = decimalDigits;
        this.preClose = preClose;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setTimerAxis(TimerAxis timerAxis) {
        this.timerAxis = timerAxis;
    }

    public void setAxisXBottom(AxisX axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    /** The chart draws every line type alike. */
    public void setLineType(LineType lineType) {
    }
}

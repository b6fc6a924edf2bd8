/*
 * Two parallel lists pair each label with its time in milliseconds. addLabel keeps them the same
 * length, and AvgBaseChartView.drawFrame reads them by shared index.
 */
package com.nortevio.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels of a time axis: each is drawn at its time (clamped to the chart's ends).
 */
public class AxisX {
    public final List<Long> times = new ArrayList<Long>();
    public final List<String> labels = new ArrayList<String>();

    public void addLabel(long time, String label) {
        times.add(time);
        labels.add(label);
    }
}

/*
 * Holds the volume entries and the axes and colour the volume strip is drawn with. The time axis
 * and bottom labels are attached after construction. The left value axis is created with the
 * object and handed out through getAxisYLeft, so callers configure it in place.
 */
package com.nortevio.chart.model;

import java.util.List;

/**
 * What the intraday volume strip draws.
 */
public class VolumeChartData {
    public final List<VolumeDataEntry> entries;
    public TimerAxis timerAxis;
    public AxisX axisXBottom;
    public int lineColor = 0xffe8a33d;
    private final AxisY axisYLeft = new AxisY();

    public VolumeChartData(List<VolumeDataEntry> entries) {
        this.entries = entries;
    }

    public void setTimerAxis(TimerAxis timerAxis) {
        this.timerAxis = timerAxis;
    }

    public void setAxisXBottom(AxisX axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public AxisY getAxisYLeft() {
        return axisYLeft;
    }
}

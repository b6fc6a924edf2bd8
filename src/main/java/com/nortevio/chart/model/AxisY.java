/*
 * Holds a label colour and an optional formatter for a value axis.
 */
package com.nortevio.chart.model;

import com.nortevio.chart.formatter.VolumeValueFormatter;

/**
 * How the labels of a value axis are written and coloured.
 */
public class AxisY {
    public int labelColor = 0xff999999;
    private VolumeValueFormatter formatter;

    public void setFormatter(VolumeValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public String format(float value) {
        // Without a formatter the plain float text is used, so 1500f is written as "1500.0".
        return formatter == null ? String.valueOf(value) : formatter.format(value);
    }
}

/*
 * Stand-in for MPAndroidChart's DefaultYAxisValueFormatter (served by no registry): a value with
 * a fixed number of decimals.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

import java.util.Locale;

public class DefaultYAxisValueFormatter implements YAxisValueFormatter {
    private final int digits;

    public DefaultYAxisValueFormatter(int digits) {
        this.digits = digits;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}

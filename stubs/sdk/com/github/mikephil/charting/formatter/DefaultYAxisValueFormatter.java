/*
 * Stand-in for MPAndroidChart's DefaultYAxisValueFormatter (served by no registry): a value with
 * a fixed number of decimals.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultYAxisValueFormatter {
    private final int digits;

    public DefaultYAxisValueFormatter(int digits) {
        this.digits = digits;
    }

    public String getFormattedValue(float value) {
        // Unlike the library's DecimalFormat, this adds no thousands separators.
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}

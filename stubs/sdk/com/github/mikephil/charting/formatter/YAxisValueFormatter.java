/*
 * Stand-in for MPAndroidChart's YAxisValueFormatter (served by no registry).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}

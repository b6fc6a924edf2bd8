/*
 * Turns a float volume into a short label: it divides by 1e8 or 1e4 and shows two decimals, and
 * otherwise rounds to a whole number.
 */
package com.nortevio.chart.formatter;

import java.util.Locale;

/**
 * Writes a volume shortly: 9999, 1.23万, 4.56亿.
 */
public class VolumeValueFormatter {
    public static final VolumeValueFormatter DEFAULT_FORMATTER = new VolumeValueFormatter();

    public String format(float value) {
        // For example, 123456 gives 12.35万, and 9999.6 passes neither check and rounds to 10000;
        // Locale.US keeps a dot as the decimal mark.
        if (Math.abs(value) >= 1e8f) {
            return String.format(Locale.US, "%.2f亿", value / 1e8f);
        } else if (Math.abs(value) >= 1e4f) {
            return String.format(Locale.US, "%.2f万", value / 1e4f);
        }
        return String.valueOf(Math.round(value));
    }
}

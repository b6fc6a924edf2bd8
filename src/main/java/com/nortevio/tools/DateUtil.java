/*
 * Formats epoch times as text using the default time zone and locale.
 */
package com.nortevio.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone, e.g.
     * (0, "yyyy-MM-dd") gives "1970-01-01" in UTC.
     */
    public static String format(long millis, String pattern) {
        // A new formatter on each call means no threads share SimpleDateFormat state.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}

/*
 * Turns doubles into BigDecimal through their printed decimal form, then rounds. A negative scale
 * is raised to 0, so format(2.5, -1) gives "3".
 */
package com.nortevio.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles without binary rounding artefacts: each double is taken as the
 * decimal it prints as.
 */
public class BigDecimalUtil {

    /**
     * The value rounded half up to scale digits, without exponent, e.g. format(-12.345, 2) =
     * "-12.35".
     */
    public static String format(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * a × b cut (rounded toward zero) to scale digits, e.g. 3.333 × 1.1 at 2 gives 3.66.
     */
    public static double mulRoundDown(double a, double b, int scale) {
        // Example: 3.333 × 1.1 is 3.6663, which is cut to 3.66. DOWN cuts toward zero, so -3.6663
        // gives -3.66.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b))
                .setScale(Math.max(scale, 0), RoundingMode.DOWN).doubleValue();
    }
}

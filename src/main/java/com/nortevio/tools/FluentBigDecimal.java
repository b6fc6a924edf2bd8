/*
 * Keeps one mutable BigDecimal that each call changes in place and returns this for chaining.
 * value() converts the result back to a double.
 */
package com.nortevio.tools;

import java.math.BigDecimal;

/**
 * Chained decimal arithmetic on doubles, e.g. new FluentBigDecimal(100).mul(3).scale(2).value().
 */
public class FluentBigDecimal {
    private BigDecimal value;

    public FluentBigDecimal(double value) {
        this.value = BigDecimal.valueOf(value);
    }

    public FluentBigDecimal mul(double factor) {
        value = value.multiply(BigDecimal.valueOf(factor));
        return this;
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public FluentBigDecimal scale(int scale) {
        // Unlike BigDecimalUtil, a negative scale is not clamped here, so scale(-1) on 125 gives
        // 1.3E+2, which value() returns as 130.0.
        value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return this;
    }

    public double value() {
        return value.doubleValue();
    }
}

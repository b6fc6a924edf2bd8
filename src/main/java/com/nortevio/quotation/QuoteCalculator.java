/*
 * Turns a Quote's current and previous-close prices into an absolute change and a percent label,
 * using BigDecimal so decimal prices subtract exactly.
 */
package com.nortevio.quotation;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The change of a quote against its previous close.
 */
public class QuoteCalculator {

    /**
     * now − preClose at the quote's digits; 0 while the quote has no price.
     */
    public static double computeUpdrop(Quote quote) {
        if (quote.now == 0) {
            return 0;
        }
        // For example, decimalDigits 1, now 3.25 and preClose 3.1 give 0.15, which HALF_UP rounds
        // to 0.2; a negative digit count is treated as 0.
        return BigDecimal.valueOf(quote.now).subtract(BigDecimal.valueOf(quote.preClose))
                .setScale(Math.max(quote.decimalDigits, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The change in percent with its sign and 2 decimals, e.g. "+1.25%"; "--" while the quote has
     * no price or no previous close.
     */
    public static String computeUpdropPercent(Quote quote) {
        if (quote.now == 0 || quote.preClose == 0) {
            return "--";
        }
        // For example, now 1012.5 and preClose 1000 give 12.5 × 100 / 1000 = 1.25, which becomes
        // "+1.25"; a fall keeps the minus sign from toPlainString, and no change gives "0.00%".
        BigDecimal percent = BigDecimal.valueOf(quote.now).subtract(BigDecimal.valueOf(quote.preClose))
                .multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(quote.preClose), 2, RoundingMode.HALF_UP);
        return (percent.signum() > 0 ? "+" : "") + percent.toPlainString() + "%";
    }
}

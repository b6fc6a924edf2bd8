/*
 * Copies the display fields from one Quote in the constructor and derives the rest there: the
 * change through QuoteCalculator, the direction sign, the amplitude, the best bid and ask, and the
 * five-level volume balance. Nothing is recomputed later, so a new quote needs a new instance.
 * Percent strings come from percent, rounded half up to 2 decimals, and read "--" where the
 * divisor would be 0.
 */
package com.dx168.efsmobile.quote;

import com.nortevio.data.FiveSales;
import com.nortevio.quotation.Quote;
import com.nortevio.quotation.QuoteCalculator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * What the price panels show of one quote: the price and its change, the best bid and ask, the
 * day's figures and the committee ratio and difference of the five levels.
 */
public class QuoteDetail implements Serializable {
    /** The sign of now − preClose; 0 while there is no price. */
    public int nowDirection;
    public double now;
    public double updrop;
    public String updropPercent;
    public double buy;
    public double sell;
    public double high;
    public double low;
    public double open;
    public double preClose;
    public double average;
    public double totalTradeVolume;
    public double tradeVolume;
    /** (high − low) / preClose in percent, e.g. "1.25%". */
    public String amplitude;
    /** (bid volume − ask volume) / (bid volume + ask volume) of the five levels in percent. */
    public String committeeRatio;
    /** Bid volume − ask volume of the five levels. */
    public double committeeDiffer;
    public String quoteName;
    public int decimalDigits;

    public QuoteDetail(Quote quote) {
        now = quote.now;
        updrop = QuoteCalculator.computeUpdrop(quote);
        updropPercent = QuoteCalculator.computeUpdropPercent(quote);
        // If updrop is 1.5, signum gives 1 and the cast gives direction 1. A now of 0 means no
        // price yet, so the direction is 0 whatever updrop is.
        nowDirection = now == 0 ? 0 : (int) Math.signum(updrop);
        high = quote.high;
        low = quote.low;
        open = quote.open;
        preClose = quote.preClose;
        average = quote.average;
        totalTradeVolume = quote.totalTradeVolume;
        tradeVolume = quote.tradeVolume;
        quoteName = quote.quoteName;
        decimalDigits = quote.decimalDigits;
        // For example, high 102, low 98 and preClose 200 give 4 * 100 / 200 = "2.00%". A high or
        // preClose of 0 gives "--".
        amplitude = high == 0 || preClose == 0 ? "--" : percent(high - low, preClose);
        double buyVolume = 0;
        double sellVolume = 0;
        FiveSales fiveSales = quote.fiveSales;
        if (fiveSales != null) {
            if (fiveSales.buy != null && !fiveSales.buy.isEmpty()) {
                // The first level of each side is taken as the best price. buy and sell stay 0
                // when their side is missing or empty.
                buy = fiveSales.buy.get(0).value;
                for (FiveSales.Order order : fiveSales.buy) {
                    buyVolume += order.volume;
                }
            }
            if (fiveSales.sell != null && !fiveSales.sell.isEmpty()) {
                sell = fiveSales.sell.get(0).value;
                for (FiveSales.Order order : fiveSales.sell) {
                    sellVolume += order.volume;
                }
            }
        }
        // For example, bid volume 30 and ask volume 10 give a differ of 20 and a ratio of 20 * 100
        // / 40 = "50.00%". With no volume on either side the ratio is "--".
        committeeDiffer = buyVolume - sellVolume;
        committeeRatio = buyVolume + sellVolume == 0 ? "--" : percent(committeeDiffer, buyVolume + sellVolume);
    }

    private static String percent(double part, double whole) {
        // Multiplying by 100 before dividing puts the 2-decimal rounding on the percent value
        // itself. For example, part 1 and whole 3 give 100 / 3 = "33.33%".
        return BigDecimal.valueOf(part).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(whole), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }
}

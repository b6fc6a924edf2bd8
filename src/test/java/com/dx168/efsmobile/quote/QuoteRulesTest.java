/*
 * Checks QuoteDetail and QuoteCalculator against a hand-made Quote, and the formatting and
 * round-down helpers against fixed numbers.
 */
package com.dx168.efsmobile.quote;

import com.google.gson.Gson;
import com.nortevio.data.FiveSales;
import com.nortevio.quotation.Quote;
import com.nortevio.quotation.QuoteCalculator;
import com.nortevio.tools.BigDecimalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The figures the price panels and the trade limits are made of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteRulesTest {

    @Test
    public void detailFiguresFollowThePriceAndTheFiveLevels() {
        // preClose 250 and now 247.5 give an updrop of -2.5 and -2.5/250 = -1.00%; high 252.5
        // minus low 245 is 7.5, which is 3.00% of 250.
        Quote quote = new Quote();
        quote.decimalDigits = 2;
        quote.preClose = 250;
        quote.now = 247.5;
        quote.high = 252.5;
        quote.low = 245;
        // Buy and sell are the first levels; buy volumes 30 + 30 = 60 against sell 40 give a
        // difference of 20, and 20/100 = 20.00%.
        quote.fiveSales = new Gson().fromJson("{buy:[{value:247.49,volume:30},{value:247.48,volume:30}],"
                + "sell:[{value:247.51,volume:40}]}", FiveSales.class);
        QuoteDetail detail = new QuoteDetail(quote);
        assertEquals(-1, detail.nowDirection);
        assertEquals(-2.5, detail.updrop, 0);
        assertEquals("-1.00%", detail.updropPercent);
        assertEquals("3.00%", detail.amplitude);
        assertEquals(247.49, detail.buy, 0);
        assertEquals(247.51, detail.sell, 0);
        assertEquals(20, detail.committeeDiffer, 0);
        assertEquals("20.00%", detail.committeeRatio);

        quote.now = 250.004;
        assertEquals(0, new QuoteDetail(quote).nowDirection);
        // A change of 1.235 rounds half up to 1.24, while the percent uses the unrounded change:
        // 1.235/250 = 0.494%, shown as +0.49%.
        quote.now = 251.235;
        assertEquals("+0.49%", QuoteCalculator.computeUpdropPercent(quote));
        assertEquals(1.24, QuoteCalculator.computeUpdrop(quote), 0);

        // A price of 0 and no five levels give zero direction and change, and -- for both text
        // figures.
        quote.now = 0;
        quote.fiveSales = null;
        detail = new QuoteDetail(quote);
        assertEquals(0, detail.nowDirection);
        assertEquals("--", detail.updropPercent);
        assertEquals("--", detail.committeeRatio);
        assertEquals(0, QuoteCalculator.computeUpdrop(quote), 0);
    }

    @Test
    public void formatsRoundHalfUpAndLimitsRoundDown() {
        // format pads to the digits asked; -12.345 rounds half up in size to -12.35;
        // formatWithDefault shows 0 as --.
        assertEquals("1234.50", QuoteUtil.format(1234.5, 2));
        assertEquals("-12.35", BigDecimalUtil.format(-12.345, 2));
        assertEquals("--", QuoteUtil.formatWithDefault(0, 2));
        assertEquals("9876", QuoteUtil.formatTotalVolume(9876, 0));
        // 9876 stays as it is, 487958 is 48.7958万 and shows as 48.80万, and 1.2e8 shows as 1.20亿.
        assertEquals("48.80万", QuoteUtil.formatTotalVolume(487958, 0));
        assertEquals("1.20亿", QuoteUtil.formatTotalVolume(1.2e8, 0));
        // mulRoundDown cuts toward zero: 3.333 × 1.1 = 3.6663 becomes 3.66, and 100 × (1 + 0.1), a
        // double a hair above 110, stays 110.
        assertEquals(3.66, BigDecimalUtil.mulRoundDown(3.333, 1.1, 2), 0);
        assertEquals(90.0, BigDecimalUtil.mulRoundDown(100, 1 - 0.1, 1), 0);
        assertEquals(110.0, BigDecimalUtil.mulRoundDown(100, 1 + 0.1, 0), 0);
    }
}

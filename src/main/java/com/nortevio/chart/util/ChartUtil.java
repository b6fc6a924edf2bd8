/*
 * Static helpers that turn loaded quotes into what the intraday charts draw. They build the bar in
 * progress from a pushed price, the value range centred on the close before, and the bottom-axis
 * labels of the one-day and two-day lines. isTdMarket decides the TD layout that TimerAxis uses.
 */
package com.nortevio.chart.util;

import android.content.res.Resources;

import com.nortevio.chart.R;
import com.nortevio.chart.model.AvgLineChartData;
import com.nortevio.chart.model.AxisX;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.TimerAxis;

import org.joda.time.DateTime;

import java.util.List;

public class ChartUtil {
    private static final String TD_MARKET = "SGE";

    /**
     * The Shanghai gold exchange's deferred (TD) contracts open on the previous trading day's
     * evening.
     */
    public static boolean isTdMarket(String market) {
        // Compares exactly, so a null or differently cased market is not TD.
        return TD_MARKET.equals(market);
    }

    /**
     * The bar in progress from the bars of its period held so far and the latest price: it opens
     * with the first of them, spans all their highs and lows and the price, closes at the price
     * and carries their volume. Without bars it is the price alone.
     */
    public static QuoteData computeQuoteDataByQuotePrice(QuoteData quoteData, List<QuoteData> quoteDatas) {
        // The copy keeps the quote's sid, close, avg and totalVolume, and the quote's time becomes
        // the update time.
        QuoteData result = quoteData.copy();
        result.updateTime = quoteData.tradeDate;
        // A quote at 3.5 with no bars gives open, high, low and close all 3.5, and keeps the
        // quote's own volume and time.
        if (quoteDatas.isEmpty()) {
            result.open = result.high = result.low = quoteData.close;
            return result;
        }
        QuoteData first = quoteDatas.get(0);
        result.tradeDate = first.tradeDate;
        result.open = first.open;
        // High and low start from the price, so the price always counts; bars with high 3.6, low
        // 3.4 and high 3.55, low 3.3, with a price of 3.7, give high 3.7 and low 3.3.
        result.high = quoteData.close;
        result.low = quoteData.close;
        // The quote's own volume is dropped here; only the bars' volumes are summed.
        result.volume = 0;
        for (QuoteData data : quoteDatas) {
            result.high = Math.max(result.high, data.high);
            result.low = Math.min(result.low, data.low);
            result.volume += data.volume;
        }
        return result;
    }

    /**
     * The value range is even around the close before, so the close sits in the middle.
     */
    public static AvgLineChartData createAvgLineData(List<QuoteData> quoteDatas, int decimalDigits, float preClose) {
        // Without a positive close before, the first point's close becomes the centre; an empty
        // list keeps the given value.
        float base = preClose > 0 || quoteDatas.isEmpty() ? preClose : quoteDatas.get(0).close;
        // The half range is at least 0.1% of the base and at least one price step, so it is never
        // zero; base 100 with 2 digits gives max(0.1, 0.01) = 0.1, which is then widened to the
        // largest distance of any close or positive average from the base.
        float diff = Math.max(Math.abs(base) * 0.001f, (float) Math.pow(10, -decimalDigits));
        for (QuoteData quoteData : quoteDatas) {
            diff = Math.max(diff, Math.abs(quoteData.close - base));
            // An average of zero or below counts as absent, as it does in AvgChartView's average
            // line.
            if (quoteData.avg > 0) {
                diff = Math.max(diff, Math.abs(quoteData.avg - base));
            }
        }
        return new AvgLineChartData(quoteDatas, decimalDigits, base, base - diff, base + diff);
    }

    /**
     * The two-day axis names the day before at its start and the trade date where it opens.
     */
    public static AxisX createBottomAxisOfAvg2d(DateTime tradeDate, DateTime openTime) {
        AxisX axisX = new AxisX();
        // The first label sits at time 0, which drawFrame pins to the left edge; it names the
        // weekday before the trade date.
        axisX.addLabel(0, TimerAxis.previousTradeDate(tradeDate.toLocalDate()).toString("MM-dd"));
        axisX.addLabel(openTime.getMillis(), tradeDate.toString("MM-dd"));
        return axisX;
    }

    /**
     * The day's axis names the open, each break between sessions and the close.
     */
    public static AxisX createBottomAxisOfAvg(TimerAxis timerAxis, Resources resources) {
        AxisX axisX = new AxisX();
        DateTime previousEnd = null;
        // Sessions that touch get no break label; sessions 09:00-11:30 and 13:30-15:00 give
        // "09:00", then chart_axis_break filled with 11:30 and 13:30 at 13:30, then "15:00".
        for (DateTime[] session : timerAxis.getSessions()) {
            String start = session[0].toString("HH:mm");
            if (previousEnd == null) {
                axisX.addLabel(session[0].getMillis(), start);
            } else if (!previousEnd.isEqual(session[0])) {
                axisX.addLabel(session[0].getMillis(),
                        resources.getString(R.string.chart_axis_break, previousEnd.toString("HH:mm"), start));
            }
            previousEnd = session[1];
        }
        // previousEnd now holds the last session's end, which is the close label.
        axisX.addLabel(previousEnd.getMillis(), previousEnd.toString("HH:mm"));
        return axisX;
    }
}

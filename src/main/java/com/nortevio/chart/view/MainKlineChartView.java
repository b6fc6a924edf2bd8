/*
 * Draws the candles of the window, the main index lines over them, time labels along the bottom,
 * the index legend and a crosshair at the highlighted bar. calcMinMax sets the price range from
 * the window's lows and highs and from the index values, and drawData then maps prices to pixels
 * through getPixelY with that range. The price axis formatter follows the provider's decimal
 * digits and is rebuilt only when they change.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.chart.model.TimerAxis;

/**
 * The main K-line chart: candles (red when the bar closes at or above its open, green below)
 * with the main index (MA or BOLL) drawn over them and the bar times along the bottom.
 */
public class MainKlineChartView extends KlineChartView {
    private static final int LABELS = 3;
    private TimerAxis timerAxis;
    // The decimal digits the price axis' formatter was made for.
    private int digits = -1;

    public MainKlineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimerAxis(TimerAxis timerAxis) {
        this.timerAxis = timerAxis;
        invalidate();
    }

    @Override
    protected void calcMinMax() {
        // The starting value of -1 makes the first call build the formatter.
        if (digits != QuoteDataProvider.getDecimalDigits()) {
            digits = QuoteDataProvider.getDecimalDigits();
            getAxisLeft().setValueFormatter(new DefaultYAxisValueFormatter(digits));
        }
        // The range starts inverted, so the first bar or index value sets both ends.
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (int i = first(); i <= last(); i++) {
            yMin = Math.min(yMin, datas.get(i).low);
            yMax = Math.max(yMax, datas.get(i).high);
        }
        // false leaves out the index's bar series.
        includeIndex(indexLine(), false);
        // An empty window leaves the range inverted, so 0..1 is used instead.
        if (yMin > yMax) {
            yMin = 0;
            yMax = 1;
        }
        // Adds 8% of the range at each end; for example, 100..110 becomes 99.2..110.8.
        float pad = (yMax - yMin) * 0.08f;
        yMin -= pad;
        yMax += pad;
        keepLegendRoom();
    }

    @Override
    protected void drawData(Canvas canvas) {
        ThemeConfig.Kline theme = ThemeConfig.themeConfig.kline;
        float body = Math.max(1, barWidth() * 0.7f);
        paint.setStrokeWidth(Math.max(1, density / 2));
        for (int i = first(); i <= last(); i++) {
            QuoteData bar = datas.get(i);
            float x = xOf(i);
            paint.setColor(bar.close >= bar.open ? theme.up_color : theme.down_color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, getPixelY(bar.high), x, getPixelY(bar.low), paint);
            paint.setStyle(Paint.Style.FILL);
            float top = getPixelY(Math.max(bar.open, bar.close));
            // Keeps the body at least 1 px tall, so a bar with open equal to close still shows a
            // line.
            float bottom = Math.max(top + 1, getPixelY(Math.min(bar.open, bar.close)));
            canvas.drawRect(x - body / 2, top, x + body / 2, bottom, paint);
        }
        drawIndexLines(canvas, indexLine());
        if (last() >= first()) {
            // About three labels span the width, the first half a step in; with 60 slots the step
            // is 20 and labels fall at first + 10, + 30 and + 50.
            int step = Math.max(1, slots / LABELS);
            for (int i = first() + step / 2; i <= last(); i += step) {
                drawXLabel(canvas, xOf(i), label(datas.get(i)));
            }
        }
        drawLegend(canvas, indexLine(), QuoteDataProvider.getDecimalDigits());
        // The horizontal line sits at the highlighted bar's close; NaN outside the window draws
        // the vertical line alone.
        drawHighlight(canvas, highlightIndex >= first() && highlightIndex <= last() ? datas.get(highlightIndex).close : Float.NaN);
    }

    /**
     * Daily and longer bars show their date; shorter bars their time, with the date for bars
     * before the current trading day.
     */
    private String label(QuoteData bar) {
        // 60 * 24 minutes is one day, so daily and longer bars show their date alone.
        if (lineType.minutesOfAdjacentData >= 60 * 24) {
            return bar.tradeDate.toString("yyyy-MM-dd");
        }
        // Bars at or after the axis's open time show the time alone; without an axis every bar
        // shows its date as well.
        boolean today = timerAxis != null && !bar.tradeDate.isBefore(timerAxis.getOpenTime());
        return bar.tradeDate.toString(today ? "HH:mm" : "MM-dd HH:mm");
    }
}

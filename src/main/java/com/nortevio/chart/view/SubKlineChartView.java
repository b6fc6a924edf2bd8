/*
 * Draws the sub index for the same window of bars as the main chart: its bar series as columns,
 * then its lines, its legend and a vertical line at the highlighted bar. calcMinMax takes the
 * range from the index values alone, bars included, so the candles play no part in it.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.index.IndexLine;

/**
 * The sub K-line chart under the candles: the sub index (VOLUME bars, MACD lines over its
 * histogram, or the RSI lines) for the same window of bars.
 */
public class SubKlineChartView extends KlineChartView {

    public SubKlineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        includeIndex(indexLine(), true);
        if (yMin > yMax) {
            yMin = 0;
            yMax = 1;
        }
        // The volume range starts at zero, so bar heights compare against nothing.
        if ("VOLUME".equals(index)) {
            yMin = 0;
        }
        // Adds 10% headroom at the top; the bottom is padded only when the range goes below zero.
        float pad = (yMax - yMin) * 0.1f;
        yMax += pad;
        if (yMin < 0) {
            yMin -= pad;
        }
        keepLegendRoom();
    }

    @Override
    protected void drawData(Canvas canvas) {
        IndexLine line = indexLine();
        if (line == null) {
            return;
        }
        ThemeConfig.Kline theme = ThemeConfig.themeConfig.kline;
        float[] bars = line.getBars();
        if (bars != null) {
            float width = Math.max(1, barWidth() * 0.7f);
            // Bars grow from zero when zero lies in the range, and from the range bottom
            // otherwise.
            float zero = getPixelY(Math.max(0, yMin));
            paint.setStyle(Paint.Style.FILL);
            for (int i = first(); i <= last() && i < bars.length; i++) {
                // Volume bars take the colour of their candle; other bars take theirs from their
                // sign.
                boolean up = "VOLUME".equals(index) ? datas.get(i).close >= datas.get(i).open : bars[i] >= 0;
                paint.setColor(up ? theme.up_color : theme.down_color);
                float y = getPixelY(bars[i]);
                float x = xOf(i);
                // The extra pixel keeps a zero-height bar visible.
                canvas.drawRect(x - width / 2, Math.min(y, zero), x + width / 2, Math.max(y, zero) + 1, paint);
            }
        }
        drawIndexLines(canvas, line);
        // Volume is shown with no decimals, every other index with 2.
        drawLegend(canvas, line, "VOLUME".equals(index) ? 0 : 2);
        drawHighlight(canvas, Float.NaN);
    }
}

/*
 * Draws the intraday chart from an AvgLineChartData. setData hands the data's time axis and labels
 * to the base view. onDraw draws the frame and quarter grid, then the price and average paths, the
 * range and close-before labels, the badges and the highlight. Values map linearly to y between
 * the data's min and max, and times map to x through the base view's trading-minute axis.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.nortevio.chart.config.ThemeConfig;
import com.nortevio.chart.model.AvgLineChartData;
import com.nortevio.chart.model.Badge;
import com.nortevio.chart.model.QuoteData;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The intraday chart: the price line and the average line across the trading day, the close
 * before as the middle line, prices on the left and the change in percent on the right, and the
 * numbered badges of the calendar events.
 */
public class AvgChartView extends AvgBaseChartView {
    private AvgLineChartData data;
    private List<Badge> badges = new ArrayList<Badge>();
    private final Path path = new Path();
    private final DashPathEffect dash;

    public AvgChartView(Context context, AttributeSet attrs) {
        // Offsets in dp: 2 above and 16 below for the time labels, with no side room because
        // prices and percentages are drawn inside the area.
        super(context, attrs, new float[]{0, 2, 0, 16});
        // Dash and gap of 4 dp each, used for the middle grid line.
        dash = new DashPathEffect(new float[]{4 * density, 4 * density}, 0);
    }

    public void setData(AvgLineChartData data) {
        this.data = data;
        // Each setData replaces the base view's axis and labels with the data's own, so the data
        // needs its timer axis set for the lines to draw.
        timerAxis = data.timerAxis;
        axisX = data.axisXBottom;
        invalidate();
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
        invalidate();
    }

    /**
     * Keeps the time axis and labels, so the frame and time grid still draw without data.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    private float yOf(float value) {
        // With min 99.9 and max 100.1 on a 200-pixel area starting at 0, 100.0 maps to y 100 (the
        // middle) and 100.1 maps to the top.
        return content.bottom - (value - data.minValue) / (data.maxValue - data.minValue) * content.height();
    }

    private static long timeOf(QuoteData quoteData) {
        // The update time places a point when it is set; otherwise the bar's trade date is used.
        return (quoteData.updateTime != null ? quoteData.updateTime : quoteData.tradeDate).getMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        // Three inner lines split the height into quarters; the dashed middle line marks the close
        // before when the range is built evenly around it.
        for (int i = 1; i < 4; i++) {
            float y = content.top + content.height() * i / 4;
            paint.setPathEffect(i == 2 ? dash : null);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        // The paint is shared by all drawing here and in the base view, so the dash must be
        // cleared before the lines are drawn.
        paint.setPathEffect(null);
        // Without data only the frame and grid show.
        if (data == null || timerAxis == null) {
            return;
        }
        ThemeConfig.Kline theme = ThemeConfig.themeConfig.kline;
        // The price line is drawn first, so the average line lies on top of it.
        drawLine(canvas, false, theme.price_line_color);
        drawLine(canvas, true, theme.avg_line_color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        // Top, middle and bottom labels: the range ends get the up and down colours, and the close
        // before gets the label colour.
        float[] values = {data.maxValue, data.preClose, data.minValue};
        int[] colors = {theme.up_color, labelColor, theme.down_color};
        float[] ys = {content.top + paint.getTextSize(), content.centerY() - 2 * density, content.bottom - 3 * density};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Prices use the data's decimal digits; with 2 digits, 100.1 is written as "100.10".
            String price = String.format(Locale.US, "%." + data.decimalDigits + "f", values[i]);
            canvas.drawText(price, content.left + 3 * density, ys[i], paint);
            // The change from the close before: a max of 100.1 over 100 gives "0.10%", and a close
            // before of zero shows "--" instead of dividing by it.
            String percent = data.preClose == 0 ? "--"
                    : String.format(Locale.US, "%.2f%%", (values[i] - data.preClose) / data.preClose * 100);
            canvas.drawText(percent, content.right - paint.measureText(percent) - 3 * density, ys[i], paint);
        }
        drawBadges(canvas, theme);
        drawHighlight(canvas);
    }

    private void drawLine(Canvas canvas, boolean average, int color) {
        path.reset();
        boolean started = false;
        for (QuoteData quoteData : data.points) {
            float value = average ? quoteData.avg : quoteData.close;
            // An average at zero or below is skipped, so the average line starts at its first
            // positive value and draws straight across any gaps.
            if (average && value <= 0) {
                continue;
            }
            // Points are clamped only at the right edge; times before the open already map to the
            // left edge through indexOf.
            float x = Math.min(content.right, xOf(timeOf(quoteData)));
            if (started) {
                path.lineTo(x, yOf(value));
            } else {
                path.moveTo(x, yOf(value));
                started = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void drawBadges(Canvas canvas, ThemeConfig.Kline theme) {
        float radius = 7 * density;
        for (Badge badge : badges) {
            float x = Math.max(content.left + radius, Math.min(content.right - radius, xOf(badge.time)));
            // Badges sit 16 dp plus their radius above the bottom edge, and x is kept a radius
            // inside the area so the whole circle shows.
            float y = content.bottom - radius - 16 * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(theme.volume_line_color);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(theme.background);
            // The text size is the 10 dp set in onDraw; adding a third of it to y roughly centres
            // the digits in the circle.
            canvas.drawText(badge.label, x - paint.measureText(badge.label) / 2, y + paint.getTextSize() / 3, paint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        // Nothing is drawn when no time is highlighted or there are no points.
        if (highlightTime < 0 || data.points.isEmpty()) {
            return;
        }
        // Finds the point closest in time to the highlight by a linear search; on a tie the
        // earlier point wins, because only a strictly closer one replaces it.
        QuoteData nearest = data.points.get(0);
        for (QuoteData quoteData : data.points) {
            if (Math.abs(timeOf(quoteData) - highlightTime) < Math.abs(timeOf(nearest) - highlightTime)) {
                nearest = quoteData;
            }
        }
        // The crosshair goes at the nearest point, not at the touch, so it snaps onto the price
        // line.
        float x = xOf(timeOf(nearest));
        float y = yOf(nearest.close);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(highLightColor);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        canvas.drawLine(content.left, y, content.right, y, paint);
        String label = String.format(Locale.US, "%s %." + data.decimalDigits + "f",
                new DateTime(timeOf(nearest)).toString("HH:mm"), nearest.close);
        paint.setStyle(Paint.Style.FILL);
        // The label sits right of and above the crosshair, pushed left to stay inside the right
        // edge and down to stay below the top.
        canvas.drawText(label, Math.min(content.right - paint.measureText(label), x + 3 * density),
                Math.max(content.top + paint.getTextSize(), y - 3 * density), paint);
    }
}

/*
 * Draws one volume bar per minute under the intraday chart, scaled so that the largest volume in
 * the data reaches just under the top label, and marks the highlighted minute with a vertical
 * line. setData takes the time axis and the bottom axis from the data and redraws. onDraw always
 * draws the frame first and stops there until data with a time axis has been set.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.nortevio.chart.model.VolumeChartData;
import com.nortevio.chart.model.VolumeDataEntry;

/**
 * The volume strip under the intraday chart: one bar per minute on the same time axis, with the
 * largest volume written at the top.
 */
public class AvgVolumeChartView extends AvgBaseChartView {
    private VolumeChartData data;

    public AvgVolumeChartView(Context context, AttributeSet attrs) {
        super(context, attrs, new float[]{0, 0, 0, 0});
    }

    public void setData(VolumeChartData data) {
        this.data = data;
        timerAxis = data.timerAxis;
        axisX = data.axisXBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        if (data == null || timerAxis == null) {
            return;
        }
        float max = 0;
        for (VolumeDataEntry entry : data.entries) {
            max = Math.max(max, entry.volume);
        }
        // Each bar is 70% of one minute's width, with a floor of one pixel; for example, 300 px
        // over 240 minutes gives 0.875 px, so 1 px is used.
        float barWidth = Math.max(1, content.width() / timerAxis.getTotalMinutes() * 0.7f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(data.lineColor);
        // Bars are drawn only when max is above zero, so the division below never divides by zero;
        // with empty or all-zero data the strip stays blank but still shows the max label.
        if (max > 0) {
            for (VolumeDataEntry entry : data.entries) {
                // Pulls the last minute's bar left so that its right half stays inside the content
                // area.
                float x = Math.min(content.right - barWidth / 2, xOf(entry.time));
                // The top 12 dp stay free for the label, so the largest volume reaches 12 dp below
                // content.top.
                float top = content.bottom - entry.volume / max * (content.height() - 12 * density);
                canvas.drawRect(x - barWidth / 2, top, x + barWidth / 2, content.bottom, paint);
            }
        }
        paint.setColor(data.getAxisYLeft().labelColor);
        paint.setTextSize(10 * density);
        canvas.drawText(data.getAxisYLeft().format(max), content.left + 3 * density, content.top + 10 * density, paint);
        if (highlightTime >= 0) {
            float x = xOf(highlightTime);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(highLightColor);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }
}

/*
 * Abstract base View for the intraday charts. Subclasses set timerAxis and axisX and call
 * drawFrame first in onDraw to lay out the content area; they then place points with xOf. Touch
 * goes through a GestureDetector: a long press starts highlighting, later moves keep reporting the
 * time under the finger, and lift or cancel reports -1, while double taps are passed on. The view
 * never highlights by itself; highlight only stores the time that subclasses draw.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nortevio.chart.listener.AvgChartGestureListener;
import com.nortevio.chart.model.AxisX;
import com.nortevio.chart.model.TimerAxis;

/**
 * What the intraday charts share: the time axis across the view (trading minutes only), its grid
 * and labels, the highlighted time and the gestures they report.
 */
public abstract class AvgBaseChartView extends View {
    /**
     * Pixels per dp, used to turn the dp offsets and sizes into pixels.
     */
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Chart area in pixels, recomputed by every drawFrame; xOf and timeAt read it, so it holds
     * zeros until the first draw.
     */
    protected final RectF content = new RectF();
    protected int gridColor = 0xff3a3f48;
    protected int borderColor = 0xff3a3f48;
    protected int highLightColor = 0xffe0e0e0;
    protected int labelColor = 0xff8a93a3;
    protected TimerAxis timerAxis;
    protected AxisX axisX;
    /**
     * -1 means no highlight; AvgChartView draws none for any negative value.
     */
    protected long highlightTime = -1;
    /**
     * Left, top, right and bottom room in dp; the bottom room also decides whether the time labels
     * fit.
     */
    private float[] offsets;
    private AvgChartGestureListener chartGestureListener;
    /**
     * Set by a long press and cleared on lift or cancel; moves report times only while it is set.
     */
    private boolean highlighting;
    private final GestureDetector detector;

    public AvgBaseChartView(Context context, AttributeSet attrs, float[] offsets) {
        super(context, attrs);
        this.offsets = offsets;
        density = getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Without a listener or a time axis there is nothing to report to, so a long press
                // starts no highlight.
                if (chartGestureListener != null && timerAxis != null) {
                    highlighting = true;
                    chartGestureListener.onHighlight(timeAt(e.getX()));
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (chartGestureListener != null) {
                    chartGestureListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setChartGestureListener(AvgChartGestureListener listener) {
        chartGestureListener = listener;
    }

    public void deleteChartGestureListener() {
        chartGestureListener = null;
    }

    /**
     * Unlike the grid and border setters, this does not redraw; the colour takes effect on the
     * next draw.
     */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /** Room around the chart, in dp. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** time in milliseconds; -1 drops the highlight. */
    public void highlight(long time) {
        highlightTime = time;
        invalidate();
    }

    /**
     * Maps a time to x by its share of the day's trading minutes; with 270 minutes and a 540-pixel
     * area starting at 0, index 180 lands at x 360.
     */
    protected float xOf(long time) {
        return content.left + timerAxis.indexOf(time) / timerAxis.getTotalMinutes() * content.width();
    }

    protected long timeAt(float x) {
        // A touch left of the area is clamped to the open, and one right of it yields the close
        // through TimerAxis.timeAt.
        float index = (x - content.left) / content.width() * timerAxis.getTotalMinutes();
        return timerAxis.timeAt(Math.max(0, index));
    }

    /**
     * Sets the chart area and draws its border, the time grid and, where there is room below,
     * the time labels.
     */
    protected void drawFrame(Canvas canvas) {
        // The dp offsets are scaled on every draw, so a change made through setViewPortOffsets
        // applies at once.
        content.set(offsets[0] * density, offsets[1] * density,
                getWidth() - offsets[2] * density, getHeight() - offsets[3] * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(borderColor);
        canvas.drawRect(content, paint);
        if (timerAxis == null || axisX == null) {
            return;
        }
        paint.setTextSize(10 * density);
        // Labels are drawn only when the bottom room is at least the 10 dp text size;
        // AvgChartView's 16 dp qualifies.
        boolean labels = offsets[3] * density >= paint.getTextSize();
        for (int i = 0; i < axisX.times.size(); i++) {
            // Times outside the day are pinned to the area's edges, so the two-day axis's label at
            // time 0 sits on the left edge.
            float x = Math.max(content.left, Math.min(content.right, xOf(axisX.times.get(i))));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(gridColor);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (labels) {
                String label = axisX.labels.get(i);
                float width = paint.measureText(label);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(labelColor);
                // The label is centred on its line but kept inside the area: at the left edge it
                // starts there, and at the right edge it ends there.
                canvas.drawText(label, Math.max(content.left, Math.min(content.right - width, x - width / 2)),
                        content.bottom + paint.getTextSize() + 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a long press can start highlighting before the
        // move handling below runs.
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (highlighting && chartGestureListener != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Stops a scrolling parent from taking over the gesture while the finger drags the
                // highlight.
                getParent().requestDisallowInterceptTouchEvent(true);
                chartGestureListener.onHighlight(timeAt(event.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                highlighting = false;
                // -1 tells the listener that the highlight has ended.
                chartGestureListener.onHighlight(-1);
            }
        }
        // Always consuming the events keeps the whole gesture coming to this view, which the
        // detector needs for long presses and double taps.
        return true;
    }
}

/*
 * Stand-in for MPAndroidChart's CombinedChart (served by no registry): a plain View that keeps the
 * settings the app gives it, draws the grid background, the value grid of the left axis (its
 * labels over the data) and the bottom axis line, and reports touch gestures to its
 * OnChartGestureListener. Subclasses set the value range in calcMinMax() and draw their data in
 * drawData(); drawXLabel() draws one time label with its grid line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class CombinedChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept but never drawn here, whereas MPAndroidChart draws the right axis while it is enabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected float yMin = 0;
    protected float yMax = 1;

    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private boolean touchEnabled = true;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = 0xfff0f0f0;
    private float[] offsets;
    private OnChartGestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private MotionEvent currentEvent;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragEnabled && gestureListener != null && !scaleDetector.isInProgress()) {
                    gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The value range always fits the data, so there is no scaling in y.
                if (scaleEnabled && gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, detector.getScaleFactor(), 1f);
                }
                return true;
            }
        });
    }

    // Settings this chart has no use for: it draws no value labels, no description, no log, and
    // scales, drags and highlights only as its gesture listener decides.
    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    /** Room around the data area, in dp. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        // Kept in dp and scaled by density in onDraw, whereas MPAndroidChart takes these offsets
        // in pixels.
        offsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Drops what is drawn; subclasses drop their data too. */
    public void clear() {
        yMin = 0;
        yMax = 1;
        invalidate();
    }

    /** True while there is nothing to draw: then the chart draws nothing. */
    public boolean isEmpty() {
        // Always false in this base, whereas MPAndroidChart's isEmpty is true while the chart has
        // no data or no entries; subclasses override it here.
        return false;
    }

    /** Sets the value range in yMin and yMax before the grid is drawn. */
    protected void calcMinMax() {
    }

    protected void drawData(Canvas canvas) {
    }

    protected float getPixelY(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    /** A time label at x with its vertical grid line. */
    protected void drawXLabel(Canvas canvas, float x, String label) {
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getGridColor());
            paint.setStrokeWidth(xAxis.getGridLineWidth() * density);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (xAxis.isDrawLabelsEnabled() && xAxis.isEnabled() && label != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(10 * density);
            float width = paint.measureText(label);
            float left = Math.max(content.left, Math.min(content.right - width, x - width / 2));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom - 3 * density : content.top + 11 * density;
            canvas.drawText(label, left, y, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without set offsets each side gets 15 dp here, whereas MPAndroidChart works the offsets
        // out from its axis labels and legend.
        float[] o = offsets == null ? new float[]{15, 15, 15, 15} : offsets;
        content.set(o[0] * density, o[1] * density, getWidth() - o[2] * density, getHeight() - o[3] * density);
        if (isEmpty()) {
            return;
        }
        calcMinMax();
        if (axisLeft.isStartAtZeroEnabled()) {
            yMin = Math.min(0, yMin);
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawLeftAxis(canvas, false);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        drawData(canvas);
        drawLeftAxis(canvas, true);
    }

    /** The grid lines and axis line under the data, or the labels over it. */
    private void drawLeftAxis(Canvas canvas, boolean labels) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        int count = axisLeft.getLabelCount();
        paint.setTextSize(10 * density);
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = getPixelY(value);
            if (!labels) {
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(axisLeft.getGridColor());
                    paint.setStrokeWidth(axisLeft.getGridLineWidth() * density);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisLeft.getTextColor());
            String label = axisLeft.getFormattedLabel(value);
            float textY = i == 0 ? y - 3 * density : y + 11 * density;
            if (axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) {
                canvas.drawText(label, content.left + 3 * density, textY, paint);
            } else {
                canvas.drawText(label, Math.max(0, content.left - paint.measureText(label) - 3 * density), textY, paint);
            }
        }
        if (!labels && axisLeft.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth() * density);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The chart never zooms or pans by itself here and only reports gestures to the listener,
        // whereas MPAndroidChart's touch handling moves and scales the viewport and then notifies
        // the listener.
        if (!touchEnabled) {
            return false;
        }
        currentEvent = event;
        getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event);
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }
}

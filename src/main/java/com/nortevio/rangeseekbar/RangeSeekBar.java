/*
 * Draws a horizontal track with one thumb and lets the user drag that thumb over the integer
 * range, while the lower end stays fixed at the minimum. xOf maps values to pixels and
 * onTouchEvent maps pixels back with the same formula. Both are inset by the thumb radius, so the
 * thumb stays inside the view at either end. A touch updates selectedMax, redraws and calls
 * notifyChange. notifyChange always passes absoluteMin and selectedMax as Integer objects.
 */
package com.nortevio.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nortevio.chart.R;

/**
 * A seek bar over whole numbers from rsb_absoluteMin to rsb_absoluteMax (layout attributes). The
 * range runs from the minimum to the value the thumb selects; a drag reports it while dragging
 * (setNotifyWhileDragging) or when the finger lifts.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int absoluteMin;
    private final int absoluteMax;
    private int selectedMax;
    private int lineColor = 0xff2f7fe0;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        absoluteMin = a.getInt(R.styleable.RangeSeekBar_rsb_absoluteMin, 0);
        // The maximum is forced above the minimum, so min 10 with max 5 becomes 11 and no division
        // by absoluteMax - absoluteMin is ever by zero.
        absoluteMax = Math.max(absoluteMin + 1, a.getInt(R.styleable.RangeSeekBar_rsb_absoluteMax, 100));
        a.recycle();
        // A new bar starts with the whole range selected.
        selectedMax = absoluteMax;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMaxValue(T value) {
        // Clamps the value into the range and redraws without calling the listener.
        selectedMax = Math.max(absoluteMin, Math.min(absoluteMax, value.intValue()));
        invalidate();
    }

    public void setSeekBarLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    private float radius() {
        return 8 * density;
    }

    private float xOf(int value) {
        float radius = radius();
        // Example: density 2 gives radius 16; with width 216, min 0 and max 100, value 50 maps to
        // 16 + 184 × 50 / 100 = 108.
        return radius + (getWidth() - 2 * radius) * (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 32 dp unless the parent's spec sets it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xff555b66);
        canvas.drawLine(xOf(absoluteMin), y, xOf(absoluteMax), y, paint);
        paint.setColor(lineColor);
        canvas.drawLine(xOf(absoluteMin), y, xOf(selectedMax), y, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(xOf(selectedMax), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = radius();
        // Inverse of xOf: x 108 in the same example gives (108 - 16) / 184 = 0.5, which is value
        // 50. The max with 1 keeps a view narrower than two radii from dividing by zero or a
        // negative width.
        float fraction = (event.getX() - radius) / Math.max(1, getWidth() - 2 * radius);
        // Touches beyond either end clamp to the minimum or maximum.
        int value = Math.max(absoluteMin, Math.min(absoluteMax, absoluteMin + Math.round(fraction * (absoluteMax - absoluteMin))));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            selectedMax = value;
            invalidate();
            if (notifyWhileDragging) {
                notifyChange();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            selectedMax = value;
            invalidate();
            notifyChange();
        }
        // Returning true for every action keeps MOVE and UP coming to this view; other actions
        // such as cancel leave the value as it is.
        return true;
    }

    @SuppressWarnings("unchecked")
    private void notifyChange() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(absoluteMin), (T) Integer.valueOf(selectedMax));
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}

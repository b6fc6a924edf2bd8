/*
 * Draws nine rings in a centred square and turns a drag into the ordered list of cells it crosses.
 * onTouchEvent collects cells into selected; on lift, finishPattern turns them into an int array
 * and chooses one of the listener's three callbacks; onDraw renders selected, in the error colour
 * while error is set. The shared clear Runnable empties selected and error. It runs at once on
 * each new touch and 500 ms after each lift, so a result stays visible briefly. The owner sets the
 * status, expected pattern and error count; the view only counts errorTimes down.
 */
package com.dx168.efsmobile.me.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 gesture pattern pad. Cells are numbered 0-8 row by row. In check mode (status 1) a drawn
 * pattern is compared with the one set by setmIndexs: a match completes, a miss or a pattern of
 * fewer than 4 cells uses up one of the error times. In any other mode a pattern of 4 or more
 * cells completes with the cells drawn.
 */
public class CustomLockView extends View {
    private static final int STATUS_CHECK = 1;
    private static final int MIN_CELLS = 4;
    private static final int COLOR_IDLE = Color.parseColor("#B0BEC5");
    private static final int COLOR_SELECTED = Color.parseColor("#2F7FE0");
    private static final int COLOR_ERROR = Color.parseColor("#E5453A");

    public interface OnCompleteListener {
        void onComplete(int[] indexs);

        void onError();

        void onTooLess();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<>();
    /**
     * The expected pattern is compared with Arrays.equals, so order matters: 0,1,2,5 and 5,2,1,0
     * differ. It is only read in check mode.
     */
    private int[] mIndexs;
    private boolean show = true;
    private boolean touchable = true;
    private boolean error;
    /**
     * Attempts left in check mode; fail never takes it below 0. The owner can read it back through
     * getErrorTimes after a failure.
     */
    private int errorTimes = 5;
    private int status;
    private OnCompleteListener onCompleteListener;

    /**
     * Posted with a delay after each lift and also run at once on the next touch; the pending post
     * is removed first so it cannot wipe a new pattern halfway through.
     */
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            error = false;
            invalidate();
        }
    };

    public CustomLockView(Context context) {
        this(context, null);
    }

    public CustomLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public void setmIndexs(int[] mIndexs) {
        this.mIndexs = mIndexs;
    }

    /**
     * Whether the line of the pattern being drawn is shown.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Turns input on or off.
     */
    public void isTouch(boolean touchable) {
        this.touchable = touchable;
    }

    public void setErrorTimes(int errorTimes) {
        this.errorTimes = errorTimes;
    }

    public int getErrorTimes() {
        return errorTimes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    private float cellSize() {
        // Side of one cell is a third of the shorter dimension, which keeps the grid square; on a
        // 300x450 view each cell is 100.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // The first term is the left margin that centres the grid; index % 3 is the column. Index
        // 4 on 300x450 gives 0 + 100 * 1.5 = 150.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        // The first term is the top margin; index / 3 is the row. Index 4 on 300x450 gives (450 -
        // 300) / 2 + 100 * 1.5 = 225.
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private int cellAt(float x, float y) {
        // The hit radius is a third of a cell, larger than the drawn ring's quarter, so a touch
        // just outside a ring still counts. Touches in the gaps between cells return -1.
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false lets the event go to views underneath and drops the rest of that
            // gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                clear.run();
                // fall through: the first cell can be hit by the down event
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // Each cell is added once, in the order it is first touched. No in-between cell is
                // filled in, so a fast drag can skip a cell it passed over.
                if (cell >= 0 && !selected.contains(cell)) {
                    selected.add(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void finishPattern() {
        // A tap or drag that hit no cell produces no callback and posts no clear.
        if (selected.isEmpty()) {
            return;
        }
        int[] drawn = new int[selected.size()];
        for (int i = 0; i < drawn.length; i++) {
            drawn[i] = selected.get(i);
        }
        if (drawn.length < MIN_CELLS) {
            fail(false);
        } else if (status != STATUS_CHECK || Arrays.equals(drawn, mIndexs)) {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(drawn);
            }
        } else {
            fail(true);
        }
        // Posted for every outcome, so the drawn pattern, red on failure, stays up for half a
        // second before it is wiped.
        postDelayed(clear, 500);
    }

    private void fail(boolean wrong) {
        error = true;
        // In check mode a too-short pattern also costs an attempt. The count drops before the
        // listener runs, so a listener that calls getErrorTimes already sees the new value.
        if (status == STATUS_CHECK && errorTimes > 0) {
            errorTimes--;
        }
        if (onCompleteListener != null) {
            if (wrong) {
                onCompleteListener.onError();
            } else {
                onCompleteListener.onTooLess();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() / 4;
        // Lines and selected rings share one colour, the error colour, until clear resets error.
        int active = error ? COLOR_ERROR : COLOR_SELECTED;
        if (show && !selected.isEmpty()) {
            paint.setColor(active);
            // Lines join consecutive selected cells centre to centre; a single selected cell draws
            // no line.
            for (int i = 1; i < selected.size(); i++) {
                canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                        centerX(selected.get(i)), centerY(selected.get(i)), paint);
            }
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? active : COLOR_IDLE);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}

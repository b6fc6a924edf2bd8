/*
 * Keeps one window over the series, made of a start index, an end index and a visible count, and
 * pushes it to every registered chart through setWindow after each change. The host sets the size
 * with initDataSize after a full load, fixDataSize after bars are added at the end, and
 * fixDataSizeForHistory after a history page. Drags and pinches then move the window, and the
 * paging listener is asked for more data at either edge. The bar width comes from the first
 * registered chart, so gestures do nothing until a chart is registered.
 */
package com.nortevio.chart.listener;

import android.os.Handler;
import android.view.MotionEvent;

import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.nortevio.chart.view.KlineChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the window of bars the K-line charts show and moves it with the finger on either chart:
 * a drag pages through the bars (past the first one it asks for history), a pinch shows more or
 * fewer, a long press highlights one bar, a double tap goes to the handler. Every registered chart
 * gets the window.
 */
public class KlineChartGestureListener implements OnChartGestureListener {
    private static final int DEFAULT_VISIBLE = 60;
    private static final int MIN_VISIBLE = 20;
    private static final int MAX_VISIBLE = 240;

    private final Handler handler;
    private final List<KlineChartView> observers = new ArrayList<KlineChartView>();
    private OnPagingListener pagingListener;
    private int dataSize;
    private int startIndex;
    /**
     * Stays -1 until initDataSize runs, which keeps highlightAt from picking a bar.
     */
    private int endIndex = -1;
    private int visibleCount = DEFAULT_VISIBLE;
    /**
     * Holds the drag distance not yet worth a whole bar; it carries over between move events and
     * is reset when the gesture ends.
     */
    private float pendingDx;
    /**
     * Set by a long press; while it is true, drags move the highlight instead of the window.
     */
    private boolean highlighting;

    public KlineChartGestureListener(Handler handler) {
        this.handler = handler;
    }

    public void setPagingListener(OnPagingListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    public void removePagingListener() {
        pagingListener = null;
    }

    public void registerObserver(KlineChartView view) {
        if (!observers.contains(view)) {
            observers.add(view);
        }
    }

    public void unregisterObserver(KlineChartView view) {
        observers.remove(view);
    }

    /**
     * A new series: the window shows its last bars.
     */
    public void initDataSize(int size) {
        dataSize = size;
        endIndex = size - 1;
        // For example, 300 bars with 60 visible give start 240 and end 299, and 30 bars give start
        // 0 and end 29.
        startIndex = Math.max(0, size - visibleCount);
        notifyWindow();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getDataSize() {
        return dataSize;
    }

    /**
     * Bars were added at the end: a window on the last bar follows them.
     */
    public void fixDataSize(int size) {
        // Only a window whose end was on the last bar follows the new bars; a window paged back
        // keeps its indexes. For example, 100 bars with end 99 and 60 visible, grown to 102, give
        // start 42 and end 101.
        if (endIndex >= dataSize - 1) {
            endIndex = size - 1;
            startIndex = Math.max(0, size - visibleCount);
        }
        dataSize = size;
        notifyWindow();
    }

    /**
     * Bars were added at the start: the window keeps showing the same bars.
     */
    public void fixDataSizeForHistory(int size) {
        int added = size - dataSize;
        // For example, a window from 0 to 59 over 100 bars becomes 200 to 259 when a page brings
        // the size to 300.
        startIndex += added;
        endIndex += added;
        dataSize = size;
        notifyWindow();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        if (highlighting) {
            highlightAt(me.getX());
            return;
        }
        float barWidth = barWidth();
        if (barWidth <= 0 || dataSize == 0) {
            return;
        }
        pendingDx += dX;
        // For example, with bars 10 px wide, a drag of 25 px moves the window 2 bars and keeps 5
        // px for the next event.
        int bars = (int) (pendingDx / barWidth);
        if (bars == 0) {
            return;
        }
        pendingDx -= bars * barWidth;
        // A drag to the right shows older bars.
        int start = Math.max(0, Math.min(startIndex - bars, dataSize - Math.min(visibleCount, dataSize)));
        // start is clamped between 0 and the start of the last full window. Reaching 0 while
        // dragging right asks for history; dragging left with the end already on the last bar asks
        // for newer bars.
        if (bars > 0 && start == 0 && pagingListener != null) {
            pagingListener.onQueryHistory();
        } else if (bars < 0 && endIndex >= dataSize - 1 && pagingListener != null) {
            pagingListener.onQueryFuture();
        }
        if (start != startIndex) {
            startIndex = start;
            // The end follows the start and is cut at the last bar.
            endIndex = Math.min(dataSize - 1, start + visibleCount - 1);
            notifyWindow();
        }
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Spreading the fingers gives a scaleX above 1 and shows fewer bars: 60 visible at scale
        // 1.5 become 40, and the count stays between 20 and 240.
        int visible = Math.max(MIN_VISIBLE, Math.min(MAX_VISIBLE, Math.round(visibleCount / scaleX)));
        if (visible == visibleCount) {
            return;
        }
        visibleCount = visible;
        // The end bar stays in place and the start moves; the end is recomputed only to clip it
        // when the series is shorter than the window.
        startIndex = Math.max(0, endIndex - visibleCount + 1);
        endIndex = Math.min(dataSize - 1, startIndex + visibleCount - 1);
        notifyWindow();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        highlighting = true;
        highlightAt(me.getX());
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me) {
        pendingDx = 0;
        if (highlighting) {
            highlighting = false;
            for (KlineChartView view : observers) {
                view.highlight(-1);
            }
        }
    }

    private float barWidth() {
        // The first chart's width divided by the bars shown; with no chart it is 0, which makes
        // drags and highlights do nothing.
        return observers.isEmpty() ? 0 : observers.get(0).getWidth() / (float) visibleCount;
    }

    private void highlightAt(float x) {
        float barWidth = barWidth();
        if (barWidth <= 0 || endIndex < startIndex) {
            return;
        }
        // Picks the bar under the finger, counted from the left edge and kept inside the window.
        int index = Math.max(startIndex, Math.min(endIndex, startIndex + (int) (x / barWidth)));
        for (KlineChartView view : observers) {
            view.highlight(index);
        }
    }

    private void notifyWindow() {
        for (KlineChartView view : observers) {
            view.setWindow(startIndex, endIndex, visibleCount);
        }
    }

    public interface OnPagingListener {
        void onQueryHistory();

        void onQueryFuture();
    }
}

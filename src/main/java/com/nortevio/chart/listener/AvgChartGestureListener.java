/*
 * Passes gestures on. onDoubleTap sends an empty message with what 0 to the handler, if one is
 * set. onHighlight passes one time to every registered intraday chart.
 */
package com.nortevio.chart.listener;

import android.os.Handler;

import com.nortevio.chart.view.AvgBaseChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestures on the intraday charts: a double tap is handed to the handler (the host turns the
 * screen), and a long press highlights the same time on every registered chart until the finger
 * lifts.
 */
public class AvgChartGestureListener {
    private Handler handler;
    private final List<AvgBaseChartView> observers = new ArrayList<AvgBaseChartView>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void registerObserver(AvgBaseChartView view) {
        // Registering the same chart twice is ignored, so each chart gets each highlight once.
        if (!observers.contains(view)) {
            observers.add(view);
        }
    }

    public void unregisterObserver(AvgBaseChartView view) {
        observers.remove(view);
    }

    public void onDoubleTap() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * time is in milliseconds; -1 ends the highlight.
     */
    public void onHighlight(long time) {
        for (AvgBaseChartView view : observers) {
            view.highlight(time);
        }
    }
}

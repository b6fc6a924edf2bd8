/*
 * Cycles a TextView through a list of strings with a Runnable that reposts itself on the view.
 * setDatas shows the first line and resets the position, and start posts the Runnable after one
 * interval. Each run shows the next line and posts itself again until stop removes it.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home ticker: shows its lines one after another, the next one every few seconds while started.
 */
public class DynamicBroadcastView extends TextView {
    private static final long INTERVAL = 3000;
    /**
     * Starts empty so getCount and the Runnable work before setDatas; setDatas then keeps the
     * caller's list itself.
     */
    private List<String> datas = new ArrayList<>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 0) {
                // The index wraps: with three lines it goes 0, 1, 2, 0.
                index = (index + 1) % datas.size();
                setText(datas.get(index));
            }
            // Reposts even while the list is empty, so lines set later start cycling without
            // another start call.
            postDelayed(this, INTERVAL);
        }
    };

    public DynamicBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        index = 0;
        setText(datas.isEmpty() ? null : datas.get(0));
    }

    public int getCount() {
        return datas.size();
    }

    public void start() {
        // Removing first keeps repeated start calls from queueing a second copy of the Runnable
        // and doubling the pace.
        stop();
        postDelayed(next, INTERVAL);
    }

    public void stop() {
        removeCallbacks(next);
    }
}

/*
 * Holds two tabs whose tags carry their index names, so a tap selects by tag. select marks the
 * chosen tab and tells the listener the previous and new index, and does nothing when the index is
 * already current. The calendar tab starts selected, and hiding the volume tab while it is
 * selected moves the selection back to the calendar, with the listener told.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevio.chart.R;

/**
 * The tabs under the intraday chart: the volume strip ("VOLUME", only for categories with
 * volume) or the finance calendar ("CALENDAR", shown first).
 */
public class AvgIndexContainer extends LinearLayout {
    private static final String VOLUME = "VOLUME";
    private static final String CALENDAR = "CALENDAR";
    private final TextView volumeTab;
    private final TextView calendarTab;
    private String currentIndex = CALENDAR;
    private OnIndexChangedListener onIndexChangedListener;

    public AvgIndexContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                select((String) v.getTag());
            }
        };
        calendarTab = TabViews.add(this, context.getString(R.string.chart_index_calendar), CALENDAR, listener);
        volumeTab = TabViews.add(this, context.getString(R.string.chart_index_volume), VOLUME, listener);
        // Marks the first selection directly, without the listener; currentIndex already holds
        // CALENDAR.
        TabViews.select(calendarTab, true);
    }

    public void setHasVolumeIndex(boolean hasVolumeIndex) {
        volumeTab.setVisibility(hasVolumeIndex ? VISIBLE : GONE);
        if (!hasVolumeIndex && VOLUME.equals(currentIndex)) {
            // Moves the selection off the hidden tab and notifies the listener.
            select(CALENDAR);
        }
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        onIndexChangedListener = listener;
    }

    public String getCurrentIndex() {
        return currentIndex;
    }

    private void select(String index) {
        // A tap on the current tab changes nothing and sends nothing.
        if (index.equals(currentIndex)) {
            return;
        }
        String pre = currentIndex;
        currentIndex = index;
        TabViews.select(volumeTab, VOLUME.equals(index));
        TabViews.select(calendarTab, CALENDAR.equals(index));
        if (onIndexChangedListener != null) {
            onIndexChangedListener.onIndexSwitched(pre, index);
        }
    }
}

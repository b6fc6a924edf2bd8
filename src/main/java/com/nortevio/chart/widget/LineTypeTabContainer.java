/*
 * Puts one tab per LineType value in a strip that scrolls sideways, with names from a string array
 * indexed by ordinal and each tab's tag holding its LineType. A tap on a different tab marks it
 * through show and then tells the listener the new and previous types. show by itself only marks
 * the tab and requests a layout, and onLayout scrolls the marked tab into view once the width is
 * known.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevio.chart.R;
import com.nortevio.chart.model.LineType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The line type tabs (intraday, two days, the minute K-lines, day, week, month) in a row that
 * scrolls sideways.
 */
public class LineTypeTabContainer extends HorizontalScrollView {
    private final Map<LineType, TextView> tabs = new EnumMap<LineType, TextView>(LineType.class);
    /**
     * The intraday type avg starts selected.
     */
    private LineType currentLineType = LineType.avg;
    private OnLineTypeChangeListener onLineTypeChangeListener;
    private boolean scrollToCurrent;

    public LineTypeTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        LinearLayout strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The array needs one name per LineType in ordinal order; a shorter array throws when the
        // tabs are built.
        String[] names = getResources().getStringArray(R.array.chart_line_type_names);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                LineType lineType = (LineType) v.getTag();
                if (lineType != currentLineType) {
                    // The previous type is saved because show overwrites currentLineType.
                    LineType pre = currentLineType;
                    show(lineType);
                    if (onLineTypeChangeListener != null) {
                        onLineTypeChangeListener.onLineTypeChanged(lineType, pre);
                    }
                }
            }
        };
        for (LineType lineType : LineType.values()) {
            tabs.put(lineType, TabViews.add(strip, names[lineType.ordinal()], lineType, listener));
        }
        show(currentLineType);
    }

    /**
     * Every line type is open to every category in this version, so all tabs stay enabled.
     */
    public void setIndexPermissions(String categoryId) {
    }

    public void setOnLineTypeChangeListener(OnLineTypeChangeListener listener) {
        onLineTypeChangeListener = listener;
    }

    /**
     * Marks the tab of the line type shown, without telling the listener, and scrolls it into view.
     */
    public void show(LineType lineType) {
        currentLineType = lineType;
        for (Map.Entry<LineType, TextView> tab : tabs.entrySet()) {
            TabViews.select(tab.getValue(), tab.getKey() == lineType);
        }
        // Tab positions and the width are known only after layout, so the scroll waits for
        // onLayout.
        scrollToCurrent = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the first layout the width is 0, so the flag stays set until a real width
        // arrives.
        if (scrollToCurrent && getWidth() > 0) {
            scrollToCurrent = false;
            TextView selected = tabs.get(currentLineType);
            // Scrolls as little as needed: a tab past the right edge is aligned to the right and
            // one past the left edge to the left; with width 300, scrollX 0 and the tab's right at
            // 420, it scrolls to 120.
            if (selected.getRight() > getScrollX() + getWidth()) {
                scrollTo(selected.getRight() - getWidth(), 0);
            } else if (selected.getLeft() < getScrollX()) {
                scrollTo(selected.getLeft(), 0);
            }
        }
    }

    public interface OnLineTypeChangeListener {
        void onLineTypeChanged(LineType lineType, LineType preLineType);
    }
}

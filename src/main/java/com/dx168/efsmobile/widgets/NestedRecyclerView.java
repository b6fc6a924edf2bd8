/*
 * A RecyclerView with nested scrolling off. Once the full-height flag is set, its onMeasure
 * replaces the height limit with an AT_MOST spec so large that the list measures to the height of
 * all its rows.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView placed inside a scroll view. With the full-height flag it measures all its rows
 * and takes their whole height, leaving the scrolling to the outer view.
 */
public class NestedRecyclerView extends RecyclerView {
    private boolean isFullHeight;

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    public void setIsFullHeightFlag(boolean isFullHeight) {
        this.isFullHeight = isFullHeight;
        // requestLayout makes the new flag take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (isFullHeight) {
            // Integer.MAX_VALUE >> 2 is small enough to fit the 30 bits a MeasureSpec keeps for
            // the size, so the mode bits stay intact.
            heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

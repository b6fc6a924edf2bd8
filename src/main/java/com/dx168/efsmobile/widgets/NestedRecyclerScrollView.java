/*
 * Adds one switch to ScrollView: while enabledScroll is false, both touch hooks return false
 * without calling ScrollView's own handling.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView around a full-height list whose scrolling can be switched off, e.g. while a cover
 * lies over the page.
 */
public class NestedRecyclerScrollView extends ScrollView {
    private boolean enabledScroll = true;

    public NestedRecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledScroll(boolean enabledScroll) {
        this.enabledScroll = enabledScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the children instead of taking them for a scroll.
        return enabledScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, the event is reported as not handled, so the view does not
        // scroll.
        return enabledScroll && super.onTouchEvent(ev);
    }
}

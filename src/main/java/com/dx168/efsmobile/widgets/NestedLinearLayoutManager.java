/*
 * A LinearLayoutManager that never scrolls vertically and, when built, puts the given
 * NestedRecyclerView into full-height mode with nested scrolling off.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out a NestedRecyclerView's rows one under another without scrolling them itself: the
 * scroll view around the list scrolls the page.
 */
public class NestedLinearLayoutManager extends LinearLayoutManager {

    public NestedLinearLayoutManager(Context context, NestedRecyclerView recyclerView) {
        super(context);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setIsFullHeightFlag(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Because vertical scrolling is refused, the list takes no drag itself and the outer
        // scroll view moves the page.
        return false;
    }
}

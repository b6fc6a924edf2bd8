/*
 * Maps the app bar's vertical offset to states and calls onStateChanged only when a state changes.
 * Two separate trackers run on every offset: one for crossing the scrim trigger, one for the
 * position (expanded, part way, collapsed).
 */
package com.dx168.efsmobile.home;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;

/**
 * Turns the app bar's offsets into states, each reported once when it changes. EXPANDED, IDLE
 * (part way) and COLLAPSED follow the offset; COLLAPSING and EXPANDING are reported when the
 * visible part of the collapsing toolbar crosses its scrim trigger height, going up or down.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, IDLE, COLLAPSING, EXPANDING, COLLAPSED
    }

    private final CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Starts as null, so the first offset callback always reports a position state.
     */
    private State currentState;
    private boolean pastScrim;

    public AppBarStateChangeListener(Context context, CollapsingToolbarLayout collapsingToolbarLayout) {
        this.collapsingToolbarLayout = collapsingToolbarLayout;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Visible height is toolbar height plus the offset, which is zero or negative. Example:
        // height 600, trigger 200, offset -450 gives 150, which is below 200, so the bar is past
        // the scrim and COLLAPSING is reported once.
        boolean past = collapsingToolbarLayout.getHeight() + verticalOffset < collapsingToolbarLayout.getScrimVisibleHeightTrigger();
        if (past != pastScrim) {
            pastScrim = past;
            onStateChanged(appBarLayout, past ? State.COLLAPSING : State.EXPANDING);
        }
        // In a single call, a scrim crossing is reported before the position state.
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}

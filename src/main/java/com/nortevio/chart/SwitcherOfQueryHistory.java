/*
 * A process-wide flag on one eagerly made instance, starting true; it is volatile so that a write
 * from a loading thread is seen by the thread that checks it before the next page request.
 */
package com.nortevio.chart;

/**
 * Whether the chart may ask for another history page now. It is off while a page is on its way
 * and once enough bars are held.
 */
public class SwitcherOfQueryHistory {
    private static final SwitcherOfQueryHistory INSTANCE = new SwitcherOfQueryHistory();
    private volatile boolean canFetch = true;

    public static SwitcherOfQueryHistory getInstance() {
        return INSTANCE;
    }

    public void setCanFetch(boolean canFetch) {
        this.canFetch = canFetch;
    }

    public boolean canFetch() {
        return canFetch;
    }
}

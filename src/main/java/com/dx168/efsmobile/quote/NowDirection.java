/*
 * Immutable bus event carrying only the direction sign; listeners compare value with 0.
 */
package com.dx168.efsmobile.quote;

/**
 * Bus event: the direction of the shown price against the previous close (above 0 up, 0 flat,
 * below 0 down).
 */
public class NowDirection {
    public final int value;

    public NowDirection(int value) {
        this.value = value;
    }
}

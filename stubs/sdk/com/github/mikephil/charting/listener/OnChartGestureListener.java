/*
 * Stand-in for MPAndroidChart's OnChartGestureListener (served by no registry): the gestures a
 * chart reports. dX and dY are the finger's move in pixels; scaleX and scaleY the pinch factor.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * The library's interface also declares single-tap and fling callbacks, which are missing here.
 */
public interface OnChartGestureListener {
    void onChartGestureEnd(MotionEvent me);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);
}

/*
 * Adds nothing to LinearLayout, and only the constructor with attributes exists, so it is created
 * from layout XML.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the transfer-in form: a plain LinearLayout that is laid out again when the keyboard
 * resizes the window.
 */
public class ResizeLinearLayout extends LinearLayout {
    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

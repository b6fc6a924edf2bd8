/*
 * Builds its two text views in code from the styled attributes rather than inflating a layout. The
 * title takes all spare width (width 0, weight 1), which pushes the content text to the right
 * edge. Only contentText is kept in a field, because only it changes after creation.
 */
package com.dx168.efsmobile.me.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * A row of the Mine tab: its title on the left (attribute me_title) and a content text on the
 * right (me_content, or setContentText).
 */
public class MeItemLayout extends LinearLayout {
    private final TextView contentText;

    public MeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The TypedArray is recycled once both strings are read. A missing attribute yields null,
        // which a TextView shows as empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeItemLayout);
        TextView titleText = new TextView(context);
        titleText.setTextAppearance(context, R.style.MeItemTitle);
        titleText.setText(a.getString(R.styleable.MeItemLayout_me_title));
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentText = new TextView(context);
        contentText.setTextAppearance(context, R.style.MeItemContent);
        contentText.setText(a.getString(R.styleable.MeItemLayout_me_content));
        addView(contentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        a.recycle();
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }
}

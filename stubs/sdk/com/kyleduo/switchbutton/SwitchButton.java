/*
 * Stand-in for the kyleduo SwitchButton library, which no registry serves: a plain on/off switch.
 * It is a CompoundButton, so a tap toggles it and setChecked keeps CompoundButton's guard against
 * re-entering the listener. It draws a track (blue when on, grey when off) and a white thumb.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Unlike the library, the thumb jumps without animation, cannot be dragged, and none of the
 * library's own XML attributes are read.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = getResources().getDisplayMetrics().density * 2;
        track.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        int on = isEnabled() ? Color.parseColor("#2F7FE0") : Color.parseColor("#9BBFEA");
        int off = isEnabled() ? Color.parseColor("#C7CBD1") : Color.parseColor("#E3E5E8");
        paint.setColor(isChecked() ? on : off);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = isChecked() ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}

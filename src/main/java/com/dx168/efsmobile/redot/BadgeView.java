package com.dx168.efsmobile.redot;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.nortevio.tools.DensityUtil;

/**
 * A red dot over a target view. The target is moved into a new FrameLayout, at the same place in
 * its parent, as child 0; the badge is child 1 (RedDotHelper finds it there). Hidden until shown.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.dx_red_color));
        setBackgroundDrawable(dot);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, params);
        }
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int size = (int) DensityUtil.dp2px(getResources(), 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // The dot sits on the corner of the target's content, not of its padded box.
        params.setMargins(Math.max(0, target.getPaddingLeft() - size / 2), Math.max(0, target.getPaddingTop() - size / 2),
                Math.max(0, target.getPaddingRight() - size / 2), Math.max(0, target.getPaddingBottom() - size / 2));
        container.addView(this, params);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, else centre.
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case 1:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

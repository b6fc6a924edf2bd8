/*
 * Draws an 8dp red oval badge over a target view by wrapping the target in a FrameLayout that
 * takes over its slot and layout params. The badge's margins come from the target's padding, so it
 * lands near the content corner. setBadgePosition picks the corner through FrameLayout gravity,
 * and show and hide only toggle visibility.
 */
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
    private static final int[] GRAVITIES = {Gravity.CENTER, Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
            Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.dx_red_color));
        setBackgroundDrawable(dot);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        // Without a parent the container stays detached; the caller must then attach it, and
        // target.getParent() afterwards returns it.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            // The container takes the same index and the target's old params, so siblings keep
            // their order and the slot keeps its size rules.
            parent.addView(container, index, params);
        }
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int size = (int) DensityUtil.dp2px(getResources(), 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // The dot sits on the corner of the target's content, not of its padded box.
        params.setMargins(inset(target.getPaddingLeft(), size), inset(target.getPaddingTop(), size),
                inset(target.getPaddingRight(), size), inset(target.getPaddingBottom(), size));
        container.addView(this, params);
    }

    /**
     * Half the dot may overhang the padding: padding 12px with a 16px dot gives a margin of 4, and
     * padding under half the dot gives 0.
     */
    private static int inset(int padding, int size) {
        return Math.max(0, padding - size / 2);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, else centre.
     */
    public void setBadgePosition(int position) {
        // This relies on the FrameLayout params set when the constructor added the badge; no valid
        // position ever chooses index 0 of GRAVITIES.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = position >= 1 && position <= 4 ? GRAVITIES[position] : Gravity.CENTER;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

/*
 * Item decoration that reserves one pixel on the right of each item except the last, and paints
 * that gap with the divider colour. Offsets and drawing share the isLast test, so the drawn lines
 * always fall inside the reserved space.
 */
package com.dx168.efsmobile.me.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dx168.efsmobile.R;

/**
 * A 1 px line to the right of each item of a horizontal list but the last (the only orientation
 * used: the caller passes 0).
 */
public class MeRecycleDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public MeRecycleDivider(Context context, int orientation) {
        paint.setColor(context.getResources().getColor(R.color.me_divider));
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the adapter position, not the child index, so this stays correct while the list
        // scrolls.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with 4 items, positions 0 to 2 get a 1 px right offset and position 3 gets
        // none.
        outRect.set(0, 0, isLast(view, parent) ? 0 : 1, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Drawn in onDraw, under the item views, inside the reserved 1 px column.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
        }
    }
}

/*
 * Makes the child views of this layout mutually exclusive options. onFinishInflate gives each
 * child a click listener carrying its index, and select sets the selected state on every child and
 * notifies the listener only when the index really changes.
 */
package com.dx168.efsmobile.trade.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A segmented switch: each child view given in the layout is one option, and exactly one is
 * selected (the first at start). Tapping an option selects it and reports its index.
 */
public class SwitchView extends LinearLayout {
    private int selected;
    private OnActionSelectedListener listener;

    public interface OnActionSelectedListener {
        void onSelectAction(int action);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        // selected already starts at 0, so this first call only sets the child states and never
        // notifies the listener.
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        // Tapping the option that is already selected re-applies the states but reports nothing.
        boolean changed = index != selected;
        selected = index;
        if (changed && listener != null) {
            listener.onSelectAction(index);
        }
    }

    public int selectedOn() {
        return selected;
    }

    public void setActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }
}

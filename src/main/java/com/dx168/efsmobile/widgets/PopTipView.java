/*
 * A PopupWindow built from the widget_pop_tip layout, whose text depends on the page direction
 * given at construction. showAtBottom places it over the bottom edge of an anchor view. A tap sets
 * closedByUser, after which every later showAtBottom on this instance returns at once.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * A tip strip at the bottom of the buy or sell page telling what the page's direction does. A tap
 * closes it for good; otherwise it shows whenever the page does.
 */
public class PopTipView extends PopupWindow {
    /**
     * Held only in this instance, so a newly built PopTipView shows again.
     */
    private boolean closedByUser;

    public enum PagePosition {
        BUY, SELL
    }

    public PopTipView(Context context, PagePosition position) {
        super(LayoutInflater.from(context).inflate(R.layout.widget_pop_tip, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tipView = (TextView) getContentView().findViewById(R.id.tv_tip);
        tipView.setText(position == PagePosition.BUY ? R.string.orders_tip_buy : R.string.orders_tip_sell);
        // A fully transparent background drawable, so only the tip layout itself is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedByUser = true;
                dismiss();
            }
        });
    }

    /**
     * Shows the strip along the anchor's bottom edge, so that it covers the page and not what lies
     * below it (the main screen's tab bar). Does nothing until the anchor is in a window.
     */
    public void showAtBottom(View anchor) {
        // Also returns while already showing, so repeated calls do not stack windows.
        if (anchor == null || anchor.getWindowToken() == null || isShowing() || closedByUser) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The content is measured at the anchor's width first because its height sets the y
        // position. For an anchor whose top is at 200 with height 1000 and a strip 120 high, the
        // strip goes to y 200 + 1000 - 120 = 1080.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The strip is as wide as the window; x stays 0 because a pager page that is still
        // scrolling in has not reached its place yet.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() - getContentView().getMeasuredHeight());
    }
}

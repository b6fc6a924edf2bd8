/*
 * A Toolbar subclass whose helpers look up child views of the inflated toolbar layout by id on
 * every call and act on them. When a child is missing, the title helper falls back to the
 * Toolbar's own title and the right-action helpers do nothing.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * The app's title bar: a Toolbar whose title is its child R.id.common_toolbar_title and whose
 * right action is its child R.id.common_toolbar_right_action_container.
 */
public class DaXiangTitle extends Toolbar {

    public DaXiangTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.common_toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            setTitle(title);
        }
    }

    public void setRightActionViewVisible(int visibility) {
        View action = findViewById(R.id.common_toolbar_right_action_container);
        if (action != null) {
            action.setVisibility(visibility);
        }
    }

    public void setRightActionOnClickListener(View.OnClickListener listener) {
        View action = findViewById(R.id.common_toolbar_right_action_container);
        if (action != null) {
            action.setOnClickListener(listener);
        }
    }

    /**
     * Shows the icon as the navigation button and handles its clicks.
     */
    public void setNavigationOnClickListener(int iconRes, View.OnClickListener listener) {
        // Passing the listener as the only argument calls Toolbar's own
        // setNavigationOnClickListener, not this overload, so there is no recursion; the icon is
        // set first.
        setNavigationIcon(iconRes);
        setNavigationOnClickListener(listener);
    }
}

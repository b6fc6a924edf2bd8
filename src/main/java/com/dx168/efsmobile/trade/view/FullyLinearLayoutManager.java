/*
 * A LinearLayoutManager built only through the context constructor, which gives the default
 * vertical, non-reversed layout.
 */
package com.dx168.efsmobile.trade.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager; it measures its rows, so inside a scroll view the list shows in
 * full.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}

/*
 * Base for panel view holders: the constructor binds the subclass's injected view fields from the
 * panel's root view through ButterKnife.
 */
package com.dx168.efsmobile.quote;

import android.view.View;

import butterknife.ButterKnife;

/**
 * A holder of a price panel's views, injected from the panel's root view.
 */
public abstract class QuoteViewHolder {

    public QuoteViewHolder(View rootView) {
        ButterKnife.inject(this, rootView);
    }
}

/*
 * Three calls link the tab to its presenter: a Context for category lookup, a full redraw of the
 * category list, and one call per incoming quote.
 */
package com.dx168.efsmobile.quote.view;

import android.content.Context;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;

import java.util.List;

/**
 * The Quotation tab as its presenter sees it. renderQuoteChanged is called off the UI thread.
 */
public interface QuoteCustomView {
    Context getContext();

    void renderCategories(List<Category> categories);

    void renderQuoteChanged(Quote quote);
}

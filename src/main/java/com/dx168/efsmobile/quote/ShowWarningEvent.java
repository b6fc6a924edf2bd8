/*
 * Immutable bus message that pairs a category with its current quote detail, so the receiver can
 * open the price-warning screen with both.
 */
package com.dx168.efsmobile.quote;

import com.nortevio.quotation.Category;

/**
 * Bus event: open the price-warning screen for the category.
 */
public class ShowWarningEvent {
    public final Category category;
    public final QuoteDetail quoteDetail;

    public ShowWarningEvent(Category category, QuoteDetail quoteDetail) {
        this.category = category;
        this.quoteDetail = quoteDetail;
    }
}

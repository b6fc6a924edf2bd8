/*
 * Creates a fresh QuoteDataCenter on every call and caches none, so two users of the same category
 * get separate listeners, polls and cancels.
 */
package com.nortevio.chart.dataCenter;

import com.nortevio.chart.model.LineType;

/**
 * A new data center for each user (a chart or a price schedule), so that each has its own
 * listener and its own requests; the series they fetch are shared through the providers.
 */
public class QuoteDataCenterFactory {
    public static QuoteDataCenter getDataCenter(String categoryId, LineType lineType) {
        return new QuoteDataCenter(categoryId, lineType);
    }
}

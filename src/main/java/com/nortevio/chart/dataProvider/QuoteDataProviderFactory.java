/*
 * Caches one QuoteDataProvider per category id and line type value. Each provider is created on
 * first request and never removed, so every caller for the same pair reads and writes the same
 * series.
 */
package com.nortevio.chart.dataProvider;

import com.nortevio.chart.model.LineType;

import java.util.HashMap;
import java.util.Map;

/**
 * One provider per category and line type, kept for the life of the app.
 */
public class QuoteDataProviderFactory {
    private static final Map<String, QuoteDataProvider> providers = new HashMap<String, QuoteDataProvider>();

    /**
     * Synchronized, so that two first calls for the same pair from different threads still get one
     * provider.
     */
    public static synchronized QuoteDataProvider getDataProvider(String categoryId, LineType lineType) {
        String key = categoryId + "|" + lineType.value;
        QuoteDataProvider provider = providers.get(key);
        if (provider == null) {
            provider = new QuoteDataProvider(lineType);
            providers.put(key, provider);
        }
        return provider;
    }
}

package com.nortevio.chart.config;

import com.nortevio.chart.index.IndexConfig;
import com.nortevio.chart.index.IndexFactory;

/**
 * The parameters an index has now, for one category and line type.
 */
public class IndexConfigHelper {
    public static CustomIndexConfig getIndexConfig(String categoryId, String lineType, String indexName) {
        IndexConfig config = IndexFactory.getIndexConfig(indexName);
        return new CustomIndexConfig(categoryId, lineType, indexName, config == null ? new int[0] : config.getIndexValues());
    }
}

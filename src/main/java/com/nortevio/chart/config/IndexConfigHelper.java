/*
 * getIndexConfig ignores its arguments and returns a new, empty CustomIndexConfig on every call.
 */
package com.nortevio.chart.config;

/**
 * The parameters an index has now, for one category and line type.
 */
public class IndexConfigHelper {
    public static CustomIndexConfig getIndexConfig(String categoryId, String lineType, String indexName) {
        return new CustomIndexConfig();
    }
}

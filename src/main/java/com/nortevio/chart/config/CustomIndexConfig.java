package com.nortevio.chart.config;

/**
 * The parameters of an index for one category and line type.
 */
public class CustomIndexConfig {
    public final String categoryId;
    public final String lineType;
    public final String indexName;
    public final int[] values;

    public CustomIndexConfig(String categoryId, String lineType, String indexName, int[] values) {
        this.categoryId = categoryId;
        this.lineType = lineType;
        this.indexName = indexName;
        this.values = values;
    }
}

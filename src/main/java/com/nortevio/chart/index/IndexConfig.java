/*
 * Holds the current parameter array of one index and its defaults. The getters and the setter copy
 * the array, so callers cannot change the stored values in place.
 */
package com.nortevio.chart.index;

/**
 * The parameters of one index (periods and the like), with the defaults they reset to.
 */
public class IndexConfig {
    private final int[] defaultIndexValues;
    private int[] indexValues;

    public IndexConfig(int... defaultIndexValues) {
        this.defaultIndexValues = defaultIndexValues;
        // The current values start as a copy of the defaults.
        this.indexValues = defaultIndexValues.clone();
    }

    public int[] getIndexValues() {
        return indexValues.clone();
    }

    public void setIndexValues(int[] indexValues) {
        this.indexValues = indexValues.clone();
    }

    public int[] getDefaultIndexValues() {
        return defaultIndexValues.clone();
    }
}

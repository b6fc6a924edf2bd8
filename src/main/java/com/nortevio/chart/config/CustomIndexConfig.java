package com.nortevio.chart.config;

/**
 * The parameters of an index for one category and line type. Only the TJ index reads them, and
 * it is not offered in this version, so none are held.
 */
public class CustomIndexConfig {
}

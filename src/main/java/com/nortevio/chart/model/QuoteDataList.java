/*
 * Pairs the category facts of a series answer with its points.
 */
package com.nortevio.chart.model;

import java.util.List;

/**
 * A series answer of the back end.
 */
public class QuoteDataList {
    public CategoryInfo info;
    public List<QuoteData> data;
}

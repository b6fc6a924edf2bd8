/*
 * Keeps the main-index tab row's choice per category and line type. Every select is recorded under
 * the current key, and a line-type change looks the new key up and shows what was recorded there.
 * Selections made before the first line-type change are not recorded, because no key is set yet.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nortevio.chart.index.IndexFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The main index tabs (MA, BOLL). Each category and line type keeps the main index last chosen
 * for it.
 */
public class MainKlineIndexContainer extends KlineIndexContainer {
    private final Map<String, String> indexOfLineType = new HashMap<String, String>();
    private String lineTypeKey;

    public MainKlineIndexContainer(Context context, AttributeSet attrs) {
        super(context, attrs, IndexFactory.MAIN_INDEXES);
    }

    public void setDefaultSelectedIndex() {
        select(IndexFactory.MAIN_INDEXES.get(0), true);
    }

    /**
     * Shows the index kept for the new line type, without telling the listener: the chart is
     * drawn anew for the line type anyway.
     */
    public void setOnLineTypeChanged(String categoryId, String lineType) {
        // The key joins category id and line type with "|". Category "NFXG.AG" with line type t
        // gives "NFXG.AG|t", so the same line type in another category keeps its own index.
        lineTypeKey = categoryId + "|" + lineType;
        String index = indexOfLineType.get(lineTypeKey);
        // When nothing is recorded for the key, the tab shown stays as it is, and it is filed
        // under the new key only at the next select.
        if (index != null) {
            select(index, false);
        }
    }

    @Override
    protected void select(String index, boolean notify) {
        super.select(index, notify);
        if (lineTypeKey != null) {
            indexOfLineType.put(lineTypeKey, index);
        }
    }
}

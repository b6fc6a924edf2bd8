/*
 * Builds the sub-index tab row on the shared container and registers the MACD and RSI setting
 * adapters under their index names.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nortevio.chart.adapter.MacdIndexSettingAdapter;
import com.nortevio.chart.adapter.RsiIndexSettingAdapter;
import com.nortevio.chart.index.IndexFactory;

/**
 * The sub index tabs (VOLUME for categories with volume, MACD, RSI). MACD and RSI have setting
 * panels, which open over the main index row.
 */
public class SubKlineIndexContainer extends KlineIndexContainer {

    public SubKlineIndexContainer(Context context, AttributeSet attrs) {
        super(context, attrs, IndexFactory.SUB_INDEXES);
        addSettingAdapter("MACD", new MacdIndexSettingAdapter(context));
        addSettingAdapter("RSI", new RsiIndexSettingAdapter(context));
    }

    public void setHasVolumeIndex(boolean hasVolumeIndex) {
        setTabVisible("VOLUME", hasVolumeIndex);
        // Hiding VOLUME while it is current would leave a hidden tab selected, so MACD is selected
        // instead, with notify true so the listener hears of the switch.
        if (!hasVolumeIndex && "VOLUME".equals(getCurrentIndex())) {
            select("MACD", true);
        }
    }

    /**
     * Stores the main container in the inherited anchor field.
     */
    public void setAnchor(MainKlineIndexContainer anchor) {
        this.anchor = anchor;
    }
}

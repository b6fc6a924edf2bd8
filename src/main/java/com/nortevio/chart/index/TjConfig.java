package com.nortevio.chart.index;

import com.nortevio.chart.config.CustomIndexConfig;

/**
 * The parameters of the TJ index for the category and line type shown.
 */
public class TjConfig {
    private static final TjConfig INSTANCE = new TjConfig();
    private CustomIndexConfig config;

    public static TjConfig getInstance() {
        return INSTANCE;
    }

    public void updateConfig(CustomIndexConfig config) {
        this.config = config;
    }
}

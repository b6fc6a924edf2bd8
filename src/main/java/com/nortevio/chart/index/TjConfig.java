/*
 * A process-wide instance whose updateConfig takes a CustomIndexConfig and ignores it, so calling
 * it has no effect.
 */
package com.nortevio.chart.index;

import com.nortevio.chart.config.CustomIndexConfig;

/**
 * The parameters of the TJ index for the category and line type shown.
 */
public class TjConfig {
    private static final TjConfig INSTANCE = new TjConfig();

    public static TjConfig getInstance() {
        return INSTANCE;
    }

    /** The TJ index is not offered in this version, so nothing draws with its parameters. */
    public void updateConfig(CustomIndexConfig config) {
    }
}

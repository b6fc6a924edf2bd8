/*
 * Builds a static registry once, when the class loads. configs maps MA, BOLL, MACD and RSI to
 * their parameters, and lines holds one IndexLine per offered index. Each IndexLine is a single
 * app-wide instance, so computing it for one series replaces the values that any other chart reads
 * from it.
 */
package com.nortevio.chart.index;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The indexes the K-line chart offers, their shared parameters and their computed values. The
 * main chart draws MA or BOLL over the candles; the sub chart shows VOLUME, MACD or RSI.
 */
public class IndexFactory {
    public static final List<String> MAIN_INDEXES = Arrays.asList("MA", "BOLL");
    public static final List<String> SUB_INDEXES = Arrays.asList("VOLUME", "MACD", "RSI");

    private static final Map<String, IndexConfig> configs = new HashMap<String, IndexConfig>();
    /**
     * A linked map, so getLineIndexNames lists the main indexes first and then the sub indexes,
     * each in list order.
     */
    private static final Map<String, IndexLine> lines = new LinkedHashMap<String, IndexLine>();

    static {
        configs.put("MA", new IndexConfig(5, 10, 20));
        configs.put("BOLL", new IndexConfig(20, 2));
        configs.put("MACD", new IndexConfig(12, 26, 9));
        configs.put("RSI", new IndexConfig(6, 12));
        for (String name : MAIN_INDEXES) {
            lines.put(name, new IndexLine(name));
        }
        for (String name : SUB_INDEXES) {
            lines.put(name, new IndexLine(name));
        }
    }

    /**
     * Null for an index without parameters (VOLUME).
     */
    public static IndexConfig getIndexConfig(String indexName) {
        return configs.get(indexName);
    }

    public static boolean isValidIndexConfig(String indexName) {
        return configs.containsKey(indexName);
    }

    public static Set<String> getLineIndexNames() {
        return lines.keySet();
    }

    public static IndexLine getIndexLine(String indexName) {
        return lines.get(indexName);
    }
}

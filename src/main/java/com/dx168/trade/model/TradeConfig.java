/*
 * Trade configuration reply holding a risk rate, a common QuoteConfig and per-product
 * QuoteConfigs. The per-product entries arrive as quoteConfigList and are turned into a map keyed
 * by quoteId on the first call to getQuoteConfigs or getQuoteConfig. getQuoteConfig then falls
 * back to common for any id not in the map.
 */
package com.dx168.trade.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易配置
 */
public class TradeConfig extends Result {

    /**
     * 风险率
     */
    private double riskRate;

    /**
     * 通用配置
     */
    private QuoteConfig common;

    private Map<String, QuoteConfig> quoteConfigs;

    private List<QuoteConfig> quoteConfigList;

    /**
     * 风险率
     */
    public double getRiskRate() {
        return riskRate;
    }

    public void setRiskRate(double riskRate) {
        this.riskRate = riskRate;
    }

    public Map<String, QuoteConfig> getQuoteConfigs() {
        listToMap();
        return quoteConfigs;
    }

    /**
     * @param quoteId  产品的line_id
     */
    public QuoteConfig getQuoteConfig(String quoteId) {
        listToMap();
        // For example, with entries for "A" and "B", asking for "C" returns common, which is null
        // if the reply had none.
        return quoteConfigs.containsKey(quoteId) ? quoteConfigs.get(quoteId) : common;
    }

    private void listToMap() {
        // Runs once: after conversion, quoteConfigs is non-null and the list is dropped, so later
        // calls reuse the map. If quoteIds repeat, the last list entry wins, and a missing list
        // yields an empty map.
        if (quoteConfigs == null) {
            if (quoteConfigList == null) {
                quoteConfigList = new ArrayList<>();
            }
            quoteConfigs = new HashMap<>(quoteConfigList.size());
            for (QuoteConfig quoteConfig : quoteConfigList) {
                quoteConfigs.put(quoteConfig.quoteId, quoteConfig);
            }
            quoteConfigList = null;
        }
    }


    public static class QuoteConfig {
        public String quoteId;
        /**
         * Defaults to 1 when not set, unlike the other ratios, which default to 0.
         */
        private double priceRate = 1;
        private double depositProportion;
        private double commissionProportion;
        private double changeLimitPX;

        /**
         * 价格比例
         */
        public double getPriceRate() {
            return priceRate;
        }

        public void setPriceRate(double priceRate) {
            this.priceRate = priceRate;
        }

        public double getChangeLimitPX() {
            return changeLimitPX;
        }

        public void setChangeLimitPX(double changeLimitPX) {
            this.changeLimitPX = changeLimitPX;
        }

        public double getDepositProportion() {
            return depositProportion;
        }

        public void setDepositProportion(double depositProportion) {
            this.depositProportion = depositProportion;
        }

        public double getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(double commissionProportion) {
            this.commissionProportion = commissionProportion;
        }
    }
}

/*
 * Plain holder; ext has no default, so it is null unless filled, and yieldRate is a string.
 */
package com.nortevio.data;

/**
 * A trade plan; its page is opened with the plan id and the yield rate in ext.
 */
public class TradePlan {
    public String id;
    public String name;
    public Ext ext;

    public static class Ext {
        public String yieldRate;
    }
}

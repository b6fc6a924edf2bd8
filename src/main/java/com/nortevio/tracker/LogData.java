/*
 * Builds one analytics record with a builder: event() and append() fill it, and build(), visible
 * only in this package, stamps it. Tracker is the caller that builds and sends it.
 */
package com.nortevio.tracker;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics record: an event name with its attributes and the time it happened.
 */
public class LogData {
    public final String event;
    public final Map<String, String> attributes;
    public final long time;

    private LogData(Builder builder) {
        event = builder.event;
        // The record keeps the builder's own map, not a copy, so appending after build() also
        // changes records already built.
        attributes = builder.attributes;
        // The time is taken at build(), not when event() was called.
        time = System.currentTimeMillis();
    }

    public static class Builder {
        private String event;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        public Builder(Context context) {
        }

        public Builder event(String event) {
            this.event = event;
            return this;
        }

        public Builder append(String key, Object value) {
            // Values are stored through String.valueOf, so null becomes "null". A repeated key
            // replaces the value but keeps its first position in the LinkedHashMap.
            attributes.put(key, String.valueOf(value));
            return this;
        }

        LogData build() {
            return new LogData(this);
        }
    }
}

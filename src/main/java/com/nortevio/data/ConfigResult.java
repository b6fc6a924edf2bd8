/*
 * Maps each config key to its content, kept as a Gson tree so each caller converts it to its own
 * type.
 */
package com.nortevio.data;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * Online config files by key.
 */
public class ConfigResult {
    public Map<String, JsonElement> datas;
}

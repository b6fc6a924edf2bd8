/*
 * Lists key and version pairs, with each version held as a String rather than a number.
 */
package com.nortevio.data;

import java.util.ArrayList;

/**
 * The version of each online config file.
 */
public class ConfigVersionResult {
    public ArrayList<ConfigVersion> datas;

    public static class ConfigVersion {
        public String key;
        public String version;
    }
}

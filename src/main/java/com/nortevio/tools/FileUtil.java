/*
 * Reads a whole asset file into a string through Okio, and returns null on any read failure.
 */
package com.nortevio.tools;

import android.content.Context;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class FileUtil {

    /**
     * The whole asset file as UTF-8 text, or null when it can't be read.
     */
    public static String toStringFromAsset(Context context, String fileName) {
        // try-with-resources closes the stream on both paths. A missing asset also ends in the
        // catch and returns null, so callers must check for null.
        try (BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(fileName)))) {
            return source.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

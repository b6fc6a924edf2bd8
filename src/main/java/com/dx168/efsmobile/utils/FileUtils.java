/*
 * A static helper that writes a UTF-8 string to a path through an Okio sink, creating missing
 * parent directories first.
 */
package com.dx168.efsmobile.utils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {

    /**
     * Writes the text to the file, appending or replacing; false when it could not be written.
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // If the parent directories are missing and mkdirs cannot create them, it returns false
        // before any write. A bare file name has no parent and skips this check.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // In append mode the text goes to the end of the file; otherwise the file is truncated.
        // Try-with-resources closes the sink, which flushes the buffer. Errors from opening,
        // writing or closing all end in false.
        try (BufferedSink sink = Okio.buffer(append ? Okio.appendingSink(file) : Okio.sink(file))) {
            sink.writeUtf8(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

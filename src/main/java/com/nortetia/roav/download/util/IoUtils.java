/*
 * Static helper for closing streams in finally blocks without a nested try.
 */
package com.nortetia.roav.download.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Private constructor: the class only holds static methods.
     */
    private IoUtils() {
    }

    /**
     * Null-safe; a failing close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}

/*
 * Static relay to a TaggedLogger sink, dropping messages while sink is null; logDebug tags with
 * the class's simple name.
 */
package com.nortetia.roav.location;

import com.nortetia.roav.log.TaggedLogger;

public class Logger {
    public static final String TAG = Logger.class.getSimpleName();
    private static TaggedLogger sink;

    public static void logDebug(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (null != sink) {
            sink.info(tag, msg);
        }
    }
}

/*
 * Static debug logging that forwards a tag and message to a tagged logger and does nothing while
 * no logger is set.
 */
package com.nortetia.roav.spectrum.location;

import com.nortetia.roav.log.TaggedLogger;

public class LogHelper {
    private static TaggedLogger logger;
    public final static String TAG = LogHelper.class.getSimpleName();

    public static void log(String tag, String msg) {
        if (logger != null) {
            logger.debug(tag, msg);
        }
    }
}

/*
 * Thin static wrappers over android.util.Log: debug with or without a Throwable, and error, each
 * passing tag and message straight through.
 */
package com.dortevex.base.infra.log;

import android.util.Log;

/**
 * Static logger of the network layer; writes to the Android log.
 */
public final class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Log.d appends the Throwable's stack trace to the logged message.
     */
    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

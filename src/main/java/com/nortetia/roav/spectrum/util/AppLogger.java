/*
 * Each one-argument method forwards to its two-argument counterpart with the default tag. Each
 * two-argument method maps to one Log level: debug to d, info to i, warn to w and error to e.
 */
package com.nortetia.roav.spectrum.util;

import android.util.Log;

/**
 * The app's logger over android.util.Log. Messages without a tag go under "RoavSpectrum". A null
 * message is logged as "null", so logging never throws.
 */
public class AppLogger {

    private static final String TAG = "RoavSpectrum";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

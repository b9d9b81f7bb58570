/*
 * Two static helpers. getVersionName asks the package manager for this app's own package info with
 * no extra flags. init has an empty body.
 */
package com.nortetia.roav.spectrum.util2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nortetia.roav.spectrum.util.AppLogger;

public class AppInitializer {
    private static final String TAG = "AppInitializer";

    /**
     * The versionName of this package, or "" if the package manager cannot tell it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is logged and reported as a return value instead of an
            // exception.
            AppLogger.error(TAG, "version name not found");
            return "";
        }
    }

    /**
     * Safe to call from any screen a broadcast may open in a fresh process. VivaApplication.onCreate
     * runs before any activity of the process and already sets up every app-level singleton, so
     * nothing is left to do here.
     */
    public static void init(Context context) {
    }
}

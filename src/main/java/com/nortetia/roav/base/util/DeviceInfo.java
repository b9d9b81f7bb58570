/*
 * Static helpers that read the app's version name from the PackageManager and classify the active
 * network; both take any Context and keep no state between calls.
 */
package com.nortetia.roav.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device and app facts sent with every request's common params.
 */
public class DeviceInfo {

    /**
     * The app's versionName, or null when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "wifi", "mobile", or "none" when no network is connected.
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than TYPE_WIFI, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}

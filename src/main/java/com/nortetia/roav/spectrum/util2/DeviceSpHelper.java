/*
 * Finds per-device preferences by reading the remote device address from the f4-app preferences
 * and using that address as the name of a second preferences store.
 */
package com.nortetia.roav.spectrum.util2;

import android.content.Context;

import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class DeviceSpHelper {
    public static SharedPrefs getDevicePrefs(Context context) {
        SharedPrefs appPrefs = SharedPrefs.getInstance(context, "f4-app");
        String address = appPrefs.getString("remote_device_address");
        AppLogger.debug("DeviceSpUtil", "address:" + address);
        // The store follows whatever address is saved at call time, so rewriting that key switches
        // stores.
        return SharedPrefs.getInstance(context, address);
    }

    public static String getRemoteDeviceAddress(Context context) {
        SharedPrefs appPrefs = SharedPrefs.getInstance(context, "f4-app");
        return appPrefs.getString("remote_device_address");
    }
}

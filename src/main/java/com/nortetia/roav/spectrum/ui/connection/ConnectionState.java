/*
 * Reports whether a charger was saved earlier by checking for a stored remote_device_address in
 * the "f4-app" preferences, which ChargerConnectionPresenter writes after a successful connect.
 */
package com.nortetia.roav.spectrum.ui.connection;

import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class ConnectionState {
  public static boolean isRemoteDeviceSaved() {
    return SharedPrefs.getInstance(VivaApplication.getInstance(), "f4-app")
        .getString("remote_device_address") != null;
  }
}

/*
 * Hooks for discovery start, each found device and discovery end.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener {
    void onDiscoveryStarted();
    void onDeviceFound(BluetoothDevice device);
    void onDiscoveryFinished();
}

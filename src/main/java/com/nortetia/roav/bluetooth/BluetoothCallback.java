package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Connection lifecycle callbacks shared by the adapter, profile and SPP receivers.
 */
public interface BluetoothCallback {
    void onConnecting(BluetoothDevice device);
    void onConnected(BluetoothDevice device);
    void onDisconnecting(BluetoothDevice device);
    void onDisconnected(BluetoothDevice device);

    /**
     * Sent by BasicBleService when a connect attempt ends without a link or the link is dropped.
     */
    default void onConnectFailed(BluetoothDevice device) {}
}

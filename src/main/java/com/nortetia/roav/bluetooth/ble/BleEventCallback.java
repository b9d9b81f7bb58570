package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.bluetooth.BluetoothCallback;

/**
 * A Bluetooth callback that also reports the binding of the BLE service. Every method is a no-op
 * by default, so listeners override only the events they need.
 */
public interface BleEventCallback extends BluetoothCallback {

    /**
     * called when the BLE service is bound (also when a listener is added while it is bound);
     * passed on to onServiceConnected
     */
    default void onServiceBound() {
        onServiceConnected();
    }

    default void onServiceConnected() {}

    @Override
    default void onConnecting(BluetoothDevice device) {}

    @Override
    default void onConnected(BluetoothDevice device) {}

    @Override
    default void onDisconnecting(BluetoothDevice device) {}

    @Override
    default void onDisconnected(BluetoothDevice device) {}

    /**
     * Called right after onConnected.
     */
    default void onConnectSuccess(BluetoothDevice device) {}

    default void onAuthStarted(BluetoothDevice device) {}

    default void onDeviceFound(BluetoothDevice device) {}

    default void onDeviceLost(BluetoothDevice device) {}
}

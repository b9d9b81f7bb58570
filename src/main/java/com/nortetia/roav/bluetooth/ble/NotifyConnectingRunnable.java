/*
 * A deferred call: create wraps the service and device into a Runnable that can be queued on any
 * thread, and run forwards the device to notifyConnecting.
 */
package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Captures service and device so notifyConnecting can be called later, on whatever thread runs
 * this Runnable.
 */
final class NotifyConnectingRunnable implements Runnable {
    private final BasicBleService service;
    private final BluetoothDevice device;

    private NotifyConnectingRunnable(BasicBleService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    /**
     * Each call returns a new instance; the private constructor makes this the only way to build
     * one.
     */
    public static Runnable create(BasicBleService service, BluetoothDevice device) {
        return new NotifyConnectingRunnable(service, device);
    }

    @Override
    public void run() {
        service.notifyConnecting(device);
    }
}

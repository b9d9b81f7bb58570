/*
 * Callbacks for the four adapter power states, as fanned out by BleSupport.
 */
package com.nortetia.roav.bluetooth;

public interface BluetoothStateListener {
    void onOff();
    void onOn();
    void onTurningOn();
    void onTurningOff();
}

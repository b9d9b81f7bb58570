/*
 * Hooks for the three bond states, called by BluetoothBondStateReceiver and BleSupport.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BondStateListener {
    void onBonding(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    void onBondNone(BluetoothDevice device);
}

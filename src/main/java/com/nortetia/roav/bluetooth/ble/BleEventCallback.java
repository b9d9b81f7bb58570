package com.nortetia.roav.bluetooth.ble;

import com.nortetia.roav.bluetooth.BluetoothCallback;

/**
 * A Bluetooth callback that also reports loss of an established connection.
 */
public interface BleEventCallback extends BluetoothCallback {

    /**
     * called when connect lost
     */
    void onConnectionLost();
}

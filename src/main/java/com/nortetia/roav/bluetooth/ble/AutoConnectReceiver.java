/*
 * Forwards every broadcast it receives, without reading the intent, to the shared BleManager's
 * pollConnectIfEnabled.
 */
package com.nortetia.roav.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.bluetooth.queue.BleLogger;

public class AutoConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BleLogger.debug("AutoConnectReceiver onReceive");
        BleManager.getInstance().pollConnectIfEnabled();
    }
}

/*
 * Base receiver that maps the three discovery broadcasts to DiscoveryListener hooks, which are
 * empty until a subclass overrides them. Any other action calls no hook but still updates the
 * stored context.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BluetoothDiscoveryReceiver extends BroadcastReceiver implements DiscoveryListener {
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            this.context = context;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found-device broadcast without a device extra is dropped rather than passed on
                // as null.
                if (device != null) {
                    onDeviceFound(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                onDiscoveryFinished();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                onDiscoveryStarted();
            }
        }
    }

    @Override
    public void onDiscoveryStarted() {}

    @Override
    public void onDeviceFound(BluetoothDevice device) {}

    @Override
    public void onDiscoveryFinished() {}

}

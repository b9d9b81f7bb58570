/*
 * Base receiver that turns the adapter's ACTION_CONNECTION_STATE_CHANGED broadcast into one of
 * four BluetoothCallback hooks, chosen by EXTRA_CONNECTION_STATE. Every hook is empty until a
 * subclass overrides it, and onConnectFailed is never called from here. Other actions are ignored.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BluetoothConnectionStateReceiver extends BroadcastReceiver implements BluetoothCallback {
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // Stored only for handled broadcasts, so subclasses see the context of the latest one.
            this.context = context;
            // Without the extra the state is -1 and no hook runs.
            int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (connectionState) {
                case BluetoothAdapter.STATE_CONNECTING:
                    onConnecting(device);
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    onConnected(device);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    onDisconnecting(device);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    onDisconnected(device);
                    break;
            }
        }
    }

    @Override
    public void onConnecting(BluetoothDevice device) {}

    @Override
    public void onConnected(BluetoothDevice device) {}

    @Override
    public void onDisconnecting(BluetoothDevice device) {}

    @Override
    public void onDisconnected(BluetoothDevice device) {}

}

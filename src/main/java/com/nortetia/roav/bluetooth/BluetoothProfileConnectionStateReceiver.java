/*
 * Receiver that maps a broadcast's BluetoothProfile.EXTRA_STATE to the four BluetoothCallback
 * hooks. The hooks are empty here, and unlike the other receivers this class is concrete.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothProfileConnectionStateReceiver extends BroadcastReceiver implements BluetoothCallback {
    private String action;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // While action is null, every broadcast delivered to this receiver is handled, so the
            // intent filter used at registration decides which broadcasts it hears.
            if (this.action == null || this.action.equals(intent.getAction())) {
                this.context = context;
                // A missing extra gives -1, which matches no case; the device is null when its
                // extra is absent.
                int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (profileState) {
                    case BluetoothProfile.STATE_CONNECTING:
                        onConnecting(device);
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        onConnected(device);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        onDisconnecting(device);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        onDisconnected(device);
                        break;
                }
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

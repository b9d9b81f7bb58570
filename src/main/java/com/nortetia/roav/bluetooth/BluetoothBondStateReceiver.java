/*
 * Base receiver that turns ACTION_BOND_STATE_CHANGED broadcasts into calls to the three
 * BondStateListener hooks, which do nothing unless a subclass overrides them. The context of the
 * last handled broadcast is kept for subclasses.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BluetoothBondStateReceiver extends BroadcastReceiver implements BondStateListener {
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            this.context = context;
            // A missing extra yields -1, which matches no case, so the broadcast is ignored. The
            // device is null when its extra is absent.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (state) {
                case BluetoothDevice.BOND_NONE:
                    onBondNone(device);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    onBonding(device);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    onBonded(device);
                    break;
            }
        }
    }

    @Override
    public void onBonding(BluetoothDevice device) {}

    @Override
    public void onBonded(BluetoothDevice device) {}

    @Override
    public void onBondNone(BluetoothDevice device) {}

}

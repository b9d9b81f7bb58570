/*
 * A BroadcastReceiver that reads the new adapter state from ACTION_STATE_CHANGED intents and calls
 * the matching BluetoothStateListener method. By default only the settled on and off states reach
 * a hook; the transitional states do nothing unless overridden.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns adapter on/off broadcasts into BluetoothStateListener calls; subclasses override either
 * those or the onBluetoothOn/onBluetoothOff hooks, which the settled states call by default.
 */
public abstract class BluetoothSwitchStateReceiver extends BroadcastReceiver implements BluetoothStateListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra yields -1, which matches no case, so no callback runs.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    onOff();
                    break;
                case BluetoothAdapter.STATE_ON:
                    onOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    onTurningOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    onTurningOff();
                    break;
            }
        }
    }

    @Override
    public void onOff() {
        onBluetoothOff();
    }

    @Override
    public void onOn() {
        onBluetoothOn();
    }

    /**
     * Transitional states are no-ops here; override them to react before the adapter settles.
     */
    @Override
    public void onTurningOn() {}

    @Override
    public void onTurningOff() {}

    public void onBluetoothOff() {}

    public void onBluetoothOn() {}

}

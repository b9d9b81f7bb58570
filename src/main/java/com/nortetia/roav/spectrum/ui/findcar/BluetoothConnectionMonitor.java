/*
 * Tracks whether BleManager reports a connection and publishes the value as a ChargingStateEvent
 * on the default EventBus. check() returns the latest value to ChargingCheck callers. The private
 * constructor registers one BleEventCallback with the BleManager singleton. Connected and
 * disconnected callbacks set the flag directly, while service binding reads it back from
 * BleManager. Each of these three callbacks posts an event even when the value did not change. The
 * single instance is created on the first getInstance call.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargingStateEvent;
import com.nortetia.roav.spectrum.util.AppLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Monitors bluetooth connection state and posts every change on the event bus.
 */
public class BluetoothConnectionMonitor implements ChargingCheck {

    private static final String TAG = BluetoothConnectionMonitor.class.getSimpleName();
    private static final String LOG_TAG = BluetoothConnectionMonitor.class.getSimpleName();


    /**
     * Stays false until the first connected or service-bound callback arrives, so an early check()
     * reports not connected.
     */
    private boolean connected = false;

    /**
     * The connecting and disconnecting callbacks leave the flag unchanged and post nothing, so
     * subscribers only see settled states.
     */
    BleEventCallback bleListener = new BleEventCallback() {
        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogger.debug(LOG_TAG, "onConnected");
            connected = true;
            notifyConnectionChanged();
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogger.debug(LOG_TAG, "onDisconnected");
            connected = false;
            notifyConnectionChanged();
        }

        @Override
        public void onServiceBound() {
            AppLogger.debug(LOG_TAG, "onServiceConnected");
            // Once the service is bound, the state is read from BleManager rather than assumed.
            connected = bleManager.isConnected();
            notifyConnectionChanged();
        }
    };

    private final Context context = VivaApplication.getAppContext();
    private final BleManager bleManager;

    private BluetoothConnectionMonitor() {
        bleManager = BleManager.getInstance();
        // Nothing in this class removes the listener, so the monitor keeps receiving BLE callbacks
        // for as long as BleManager holds it.
        bleManager.addListener(bleListener);
    }

    public static BluetoothConnectionMonitor getInstance() {
        return BluetoothMonitorHolder.instance;
    }

    private void notifyConnectionChanged() {
        AppLogger.debug(TAG, "refreshConnectedState" + connected);
        // The event carries the flag's current value rather than a delta, so a subscriber can
        // apply it without knowing the previous state.
        EventBus.getDefault().post(new ChargingStateEvent(connected));
    }

    @Override
    public boolean check() {
        return connected;
    }


    /**
     * The JVM initialises this holder class only on first access, which makes the singleton lazy
     * and its creation happen exactly once.
     */
    static class BluetoothMonitorHolder {
        static BluetoothConnectionMonitor instance = new BluetoothConnectionMonitor();
    }
}

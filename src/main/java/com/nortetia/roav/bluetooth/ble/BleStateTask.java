/*
 * Turns the service's connection callbacks into manager state. Each callback records the new state
 * value in BleManager.state and passes the event to every listener, pending listeners first. A
 * successful connection starts the heartbeat and cancels poll alarms. A disconnect stops the
 * heartbeat and, while autoConnect is set, restarts polling and may post one quick retry. It reads
 * and writes the manager's package-private fields directly.
 */
package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.bluetooth.BluetoothCallback;
import com.nortetia.roav.bluetooth.queue.BleLogger;

import java.util.List;

class BleStateTask implements BluetoothCallback {
    final BleManager manager;

    BleStateTask(BleManager manager) {
        this.manager = manager;
    }

    /**
     * Reconnects only if the service still reports disconnected, so a retry posted earlier does
     * nothing if a link has come back in the meantime.
     */
    final void checkAndConnect() {
        if (manager.service.isDisconnected()) {
            manager.startAutoConnect();
        }
    }

    final void execute() {
        checkAndConnect();
    }

    @Override
    public void onConnecting(BluetoothDevice bluetoothDevice) {
        manager.state = 1;

        for (List<BleEventCallback> group : manager.listenerGroups) {
            for (BleEventCallback listener : group) {
                listener.onConnecting(bluetoothDevice);
            }
        }
    }

    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        // Stores the address so that later reconnects, which look the device up by address, target
        // this device.
        manager.deviceAddress = bluetoothDevice.getAddress();
        manager.state = 0;
        manager.autoConnect = true;

        for (List<BleEventCallback> group : manager.listenerGroups) {
            for (BleEventCallback listener : group) {
                // Each listener gets onConnected and then onConnectSuccess before the next
                // listener is called.
                listener.onConnected(bluetoothDevice);
                listener.onConnectSuccess(bluetoothDevice);
            }
        }
        manager.heartBeat.start();
        manager.pollAlarm.cancelAlarm();
    }

    @Override
    public void onDisconnecting(BluetoothDevice bluetoothDevice) {
        manager.state = 3;

        for (List<BleEventCallback> group : manager.listenerGroups) {
            for (BleEventCallback listener : group) {
                listener.onDisconnecting(bluetoothDevice);
            }
        }

    }

    @Override
    public void onDisconnected(BluetoothDevice bluetoothDevice) {
        BleLogger.debug("BLEManager onDisconnected");
        // Kept so the quick retry below follows only the loss of a link that had been fully
        // connected (state 0).
        int prev = manager.state;
        manager.state = 2;
        for (List<BleEventCallback> group : manager.listenerGroups) {
            for (BleEventCallback listener : group) {
                listener.onDisconnected(bluetoothDevice);
            }
        }
        manager.heartBeat.stop();
        if (manager.autoConnect) {
            // Polling restarts only if it is enabled and no alarm is pending, so an alarm set
            // elsewhere, such as the 20 s one from reconnectAfterUpgrade, keeps its time.
            if (!manager.pollAlarm.isAlarmScheduled() && manager.pollAutoConnect) {
                manager.pollAlarm.startPollConnect();
            }
            // Example: a connected link drops, prev is 0, and one second later checkAndConnect
            // calls startAutoConnect for 3 attempts. A failed attempt from state 1 gets no quick
            // retry and waits for the poll alarm.
            if (prev == 0) {
                manager.handler.postDelayed(this::checkAndConnect, 1000L);
            }

        }

    }

    /**
     * The service reports every end of a link or of an attempt this way: listeners hear
     * onConnectFailed, then the usual onDisconnected handling runs.
     */
    @Override
    public void onConnectFailed(BluetoothDevice bluetoothDevice) {
        for (List<BleEventCallback> group : manager.listenerGroups) {
            for (BleEventCallback listener : group) {
                listener.onConnectFailed(bluetoothDevice);
            }
        }
        onDisconnected(bluetoothDevice);
    }
}

/*
 * Answers heartbeat notifications from the connected BLE charger. start registers for connection
 * events. On connect, or on a service bind while already connected, two characteristics of one
 * GATT service are looked up and a receiver subscribes to the second. Each notification whose
 * first byte is 0x41 is answered by writing heartbeatPacket to the first, at most once per 2000
 * ms. stop unsubscribes and unregisters, and it needs start to have run because bleManager is
 * assigned there.
 */
package com.nortetia.roav.spectrum.location;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.bluetooth.queue.BleLogger;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;
import com.nortetia.roav.spectrum.f3component.WakeupLifecycle;

public class ChargerHeartbeat implements WakeupLifecycle {
    /**
     * Created with no looper argument, so it posts to the thread that built this object, and
     * writes happen there rather than on the thread that delivers notifications.
     */
    private final Handler handler;
    Context context;
    private BleManager bleManager;
    private long lastHeartbeatTime;
    private BleCharacteristic primaryChannel, secondaryChannel;
    private HeartbeatReceiver heartbeatReceiver;
    /**
     * Its first byte equals the value the receiver checks for.
     */
    private byte[] heartbeatPacket = new byte[]{0x41, 0x00, 0x00, 0x00};

    public ChargerHeartbeat(Context context) {
        this.context = context;
        handler = new Handler();
    }

    BleEventCallback bleCallback = new BleEventCallback() {

        @Override
        public void onServiceBound() {
            if (bleManager.isConnected()) {
                connectChannels();
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // The reference is kept, so the next connectChannels call removes it again before it
            // adds a fresh receiver.
            if (secondaryChannel != null) {
                secondaryChannel.removeNotifyCallback(heartbeatReceiver);
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // Resetting the clock here makes the first reply come at least 2000 ms after
            // connecting: notifications at 500 and 1500 ms are ignored, and one at 2100 ms gets an
            // answer.
            lastHeartbeatTime = System.currentTimeMillis();
            connectChannels();
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }
    };

    private void connectChannels() {
        primaryChannel = bleManager.getGattClient
                ("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        secondaryChannel = bleManager.getGattClient
                ("2c7e8251-2877-41c3-b46e-cf057c562023", "8ac32d3f-5cb9-4d44-bec2-ee689169f626");
        // A new receiver is created on every call; the previous one is removed first, so only
        // the latest one is registered.
        if (heartbeatReceiver != null) {
            secondaryChannel.removeNotifyCallback(heartbeatReceiver);
        }
        heartbeatReceiver = new HeartbeatReceiver();
        secondaryChannel.addNotifyCallback(heartbeatReceiver);
    }

    @Override
    public void start() {
        bleManager = BleManager.getInstance();
        bleManager.addListener(bleCallback);
    }

    @Override
    public void stop() {
        if (secondaryChannel != null)
            secondaryChannel.removeNotifyCallback(heartbeatReceiver);
        bleManager.removeListener(bleCallback);
    }

    class HeartbeatReceiver extends ByteArrayCallback {

        @Override
        public void onReceive(byte[] buffer) {
            if (buffer[0] == (byte) 0x41) {
                BleLogger.debug("ChargerAnswerInstaller", "onCharger hear beat receive");
                if (System.currentTimeMillis() - lastHeartbeatTime >= 2000) {
                    lastHeartbeatTime = System.currentTimeMillis();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            primaryChannel.write(heartbeatPacket);
                        }
                    });
                }
            }
        }
    }
}

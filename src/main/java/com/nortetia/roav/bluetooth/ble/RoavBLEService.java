/*
 * A service, sticky for non-null start intents, that connects to the remembered device using
 * BasicBleService's gatt, handler and connection state. startConnect and connectNewDevice both go
 * through connectMulti. connectMulti makes the first attempt and posts connectRetryTask, which
 * repeats attempts up to maxRetryTimes and then reports failure through onDisconnected. A link
 * counts as connected only after services are found, the secondary config's payload is written and
 * a reply arrives on the other characteristic. disconnect sends a GATT disconnect with a 15 s
 * fallback timer. Pending retry and timeout tasks are cancelled whenever a connect, disconnect or
 * failure settles the state.
 */
package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.bluetooth.queue.BleLogger;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;

public class RoavBLEService extends BasicBleService {
    private static final String TAG = RoavBLEService.class.getSimpleName();

    /**
     * Base spacing of the retry chain: each retry waits 2 s after closing the gatt and then this
     * value minus 2 s, so one cycle takes 10 s. It is reset to 10000 on every connection.
     */
    private long retryIntervalMs = 10000L;
    private BleSupport bleSupport;
    private BleConfig deviceConfig;
    private BleConfigSet config;
    private ByteArrayCallback dataCallback;
    BleCharacteristic gattClient;
    private int maxRetryTimes;

    /**
     * Fallback posted by disconnect: if 15 s pass without cancelRetryCallbacks running, the
     * disconnect is finished locally through onDisconnected.
     */
    private Runnable disconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BleLogger.debug("disConnectSwitchRunnable");
            onDisconnected();
        }
    };

    /**
     * Attempts made in the current chain; connectMulti counts its own first attempt as 1.
     */
    private int retryCount = 0;

    // Closes a pending gatt first, then retries the connection until maxRetryTimes is reached.
    private Runnable connectRetryTask = new Runnable() {
        @Override
        public void run() {
            BleLogger.debug("connectSwitchRunnable " + retryCount);
            // Trace with maxRetryTimes 3: connectMulti makes attempt 1 and sets retryCount to 1. A
            // run that finds a gatt closes it and checks again 2 s later; a run with gatt null
            // makes attempt 2, and later attempt 3. The run after that sees 3 >= 3 and gives up.
            // With maxRetryTimes 1, the first run gives up at once, so only one attempt is made.
            if (retryCount >= maxRetryTimes) {
                onDisconnected();
            } else if (gatt != null) {
                closeGatt();
                handler.postDelayed(connectRetryTask, 2000L);
            } else {
                retryCount++;
                connectGatt();
                handler.postDelayed(connectRetryTask, retryIntervalMs - 2000L);
            }
        }
    };

    private void connectGatt() {
        innerConnect();
    }

    /**
     * Always posted, never run inline, so a callback can remove itself while the listeners are
     * being notified.
     */
    private void postTask(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Removes any pending retry task before posting a new one, so only one chain runs. In the
     * background the first check comes after 8000 ms instead of the field's value; the local
     * variable shadows the field, so the field is unchanged.
     */
    private void connectMulti(BluetoothDevice bluetoothDevice, int retryTimes) {
        BleLogger.debug("multiConnect:" + bluetoothDevice + "connectRetryTime:" + maxRetryTimes);
        maxRetryTimes = retryTimes;
        retryCount = 1;
        connect(bluetoothDevice);
        handler.removeCallbacks(connectRetryTask);
        long retryIntervalMs = this.retryIntervalMs;
        if(!AppForegroundTracker.getInstance().isForeground()){
            retryIntervalMs = 8000L;
        }
        handler.postDelayed(connectRetryTask, retryIntervalMs);
    }

    private void connectCachedDevice(int retryTimes) {
        BleLogger.debug("getCacheDeviceAndConnect");
        // With the adapter off this does nothing, not even a failure report.
        if (bleSupport.isEnabled()) {
            BluetoothDevice device = getCachedDevice();
            // No saved address: connectState goes to 2 and a failure is posted with a null device.
            if (device == null) {
                connectState = 2;
                postFailedTask(null);
            } else if (isDisconnected()) {
                connectMulti(device, retryTimes);
            }
        }
    }

    private BluetoothDevice getCachedDevice() {
        String address = BleManager.getInstance().getDeviceAddress();
        if (address == null) {
            return null;
        } else {
            // Upper-cased because BluetoothAdapter.getRemoteDevice rejects addresses with
            // lowercase hex digits.
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase());
        }
    }

    private void cancelRetryCallbacks() {
        handler.removeCallbacks(connectRetryTask);
        handler.removeCallbacks(disconnectTimeoutTask);
    }

    void startConnect(int retryTimes) {
        // A no-op unless disconnected, so it cannot interrupt a link or attempt that is already
        // under way.
        if (isDisconnected()) {
            cancelRetryCallbacks();
            BleLogger.debug("startConnect");
            connectCachedDevice(retryTimes);
        }
    }

    @Override
    protected void reconnect() {
        BleLogger.debug("] onGattDis:mDevice:" + (device == null) + "mConnectionState" + connectState);
        // If the state is 1 and attempts remain, only the gatt is closed, and connectRetryTask,
        // which connects when gatt is null, makes the next attempt. In every other case the full
        // onDisconnected path runs.
        if (connectState != 1 || retryCount == maxRetryTimes) {
            onDisconnected();
        } else {
            closeGatt();
        }
    }

    @Override
    protected void onServicesReady(BluetoothGatt gatt) {
        BleLogger.debug("onServicesDiscoveredSuccess");
        // Detaches the reply callback from the previous connection so replies are not handled
        // twice.
        if (gattClient != null && dataCallback != null) {
            gattClient.removeCallback(dataCallback);
        }

        // Two handlers: the first, keyed by the service and characteristic UUIDs, carries the
        // payload write; the second, keyed by the read and write UUIDs, carries the reply.
        BleCharacteristic characteristic = getCharacteristicHandler(deviceConfig.getServiceUuid(), deviceConfig.getCharacteristicUuid());
        gattClient = getCharacteristicHandler(deviceConfig.getReadUuid(), deviceConfig.getWriteUuid());
        // The reply callback is registered before the payload is written so a fast reply is not
        // missed. The first reply marks the link connected, and the callback then removes itself.
        dataCallback = new ByteArrayCallback() {
            final void unregister() {
                gattClient.removeCallback(this);
            }

            @Override
            public void accept(byte[] result) {
                BleLogger.debug("on photo type receive");
                RoavBLEService.this.postTask(this::unregister);
                onConnected();
            }
        };

        gattClient.addCallback(dataCallback);
        characteristic.write(deviceConfig.getPayload());
    }

    /**
     * Unlike startConnect, this has no disconnected check and clears the handlers first, so it
     * starts even when a link or attempt exists; it always allows 3 attempts.
     */
    void connectNewDevice(BluetoothDevice bluetoothDevice) {
        cancelRetryCallbacks();
        BleLogger.debug("startAddisEnable:" + bleSupport.isEnabled());
        if (bleSupport.isEnabled()) {
            BleLogger.debug("checkStateAndConnect");
            if (bluetoothDevice != null) {
                clearHandlers();
                connectMulti(bluetoothDevice, 3);
            }
        }
    }

    public int getConnectionState() {
        return connectState;
    }

    void backToDisconnectState() {
        BleLogger.debug("backToDisConnectState");
        clearHandlers();
        closeGatt();
        // Resets without notifying anyone; callers such as onDisconnected post the report
        // themselves.
        connectState = 2;
    }

    protected void onConnected() {
        BleLogger.debug("onConnected");
        // Pending retry and timeout tasks are cancelled first so that neither tears down the new
        // link.
        cancelRetryCallbacks();
        connectState = 0;
        postConnectedTask(device);
        retryIntervalMs = 10000L;
    }

    void disconnect() {
        BleLogger.debug("disconnect");
        cancelRetryCallbacks();
        if (isConnected()) {
            BleLogger.debug("[ble] device is disconnecting");
            connectState = 3;
            postDisconnectedTask(device);
            gatt.disconnect();
            // If no disconnect event cancels it within 15 s, disconnectTimeoutTask finishes the
            // disconnect.
            handler.postDelayed(disconnectTimeoutTask, 15000L);
        } else {
            // Not connected: skips the GATT disconnect and resets and reports at once.
            onDisconnected();
        }
    }

    void onDisconnected() {
        BleLogger.debug("onDisConnected");
        cancelRetryCallbacks();
        backToDisconnectState();
        postFailedTask(device);
    }

    void onDetectDisconnected() {
        BleLogger.debug("onDetectDisConnected");
        onDisconnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleLogger.debug("onCreate");
        bleSupport = BleSupport.getInstance(this);
        this.config = BleManager.getInstance().getConfig();
        // Reads the set from BleManager, so BleManager.init must have stored it before the service
        // is created; the secondary config drives the handshake.
        deviceConfig = this.config.getSecondaryConfig();
        // Starts connecting as soon as the service is created, with 3 attempts.
        startConnect(3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleLogger.debug("onDestroy");
        // Removes pending tasks so none of them runs on the handler after the service is gone.
        cancelRetryCallbacks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        // A null intent is passed to super. Otherwise START_STICKY is returned.
        if (intent == null) {
            // Sticky restarts of a killed service deliver a null intent, so that case skips
            // startConnect here.
            ret = super.onStartCommand(null, flags, startId);
        } else {
            BleLogger.debug("onStartCommand");
            startConnect(3);
            ret = START_STICKY;
        }
        return ret;
    }
}

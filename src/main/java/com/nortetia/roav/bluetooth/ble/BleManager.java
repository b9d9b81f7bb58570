/*
 * Process-wide entry point for the BLE link. init binds RoavBLEService; once bound, the manager
 * forwards connect, disconnect and foreground calls to it, each behind a null check so they do
 * nothing while unbound. Connection callbacks from the service arrive through a BleStateTask,
 * which updates state and passes each event to two listener lists, pending listeners first. Raw
 * GATT events are passed on to every registered BluetoothGattCallback. The autoConnect flag and
 * the pollAutoConnect preference, shared with BleStateTask and PollConnectAlarm, decide whether a
 * lost link brings polling alarms and a quick retry. init must run first, since it creates the
 * handler, heartbeat and alarm that the other methods use.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.BluetoothCallback;
import com.nortetia.roav.bluetooth.queue.BleLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {
    private BleConfigSet config;

    private Context context;
    RoavBLEService service;
    /**
     * heartBeat, pollAlarm and handler are created in init and stay null until then.
     */
    HeartBeatManager heartBeat;
    PollConnectAlarm pollAlarm;
    Handler handler;
    boolean pollAutoConnect;
    /**
     * Copy-on-write lists let a listener add or remove listeners while an event is being
     * dispatched without a ConcurrentModificationException; the change takes effect from the next
     * event.
     */
    private List<BleEventCallback> listeners = new CopyOnWriteArrayList();
    private List<BleEventCallback> pendingListeners = new CopyOnWriteArrayList();
    /**
     * init fills this with pendingListeners and then listeners, which fixes the dispatch order.
     * Each init call appends both lists again, so init is meant to be called once.
     */
    List<List<BleEventCallback>> listenerGroups = new ArrayList();
    private List<BluetoothGattCallback> gattCallbacks = new CopyOnWriteArrayList();
    /**
     * When false, BleStateTask skips polling and the quick retry after a disconnect, and
     * pollConnectIfEnabled does nothing. startAddDevice and forceDisconnect set it false; the
     * connect methods and every successful connection set it true.
     */
    boolean autoConnect = true;
    /**
     * Last known device address. BleStateTask overwrites it on each connection, and RoavBLEService
     * and PollConnectAlarm need it non-null to reconnect or to schedule polls.
     */
    String deviceAddress;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be BasicBleService's LocalBinder holding a RoavBLEService; any other
            // binder makes these casts throw ClassCastException.
            BleManager.this.service = (RoavBLEService) ((BasicBleService.LocalBinder) service).getService();
            BleManager.this.service.addListener(bleListener);
            BleManager.this.service.addGattCallback(gattCallback);
            // Listeners added before binding get onServiceBound here. Listeners added later get
            // it from addListener, so each one gets it once.
            Iterator iterator = BleManager.this.listenerGroups.iterator();

            while (iterator.hasNext()) {
                List<BleEventCallback> group = (List) iterator.next();
                Iterator iterator1 = group.iterator();

                while (iterator1.hasNext()) {
                    BleEventCallback listener = (BleEventCallback) iterator1.next();
                    listener.onServiceBound();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // service is cleared last, after it is used to detach the callbacks; from then on
            // every service != null guard in this class turns its method into a no-op.
            BleManager.this.service.removeListener(bleListener);
            BleManager.this.service.removeGattCallback(gattCallback);
            BleManager.this.heartBeat.stop();
            BleManager.this.pollAlarm.cancelAlarm();
            BleManager.this.service = null;
        }
    };
    /**
     * Last state reported by BleStateTask: 1 connecting, 0 connected, 3 disconnecting, 2
     * disconnected. It starts at 2, the same value getConnectionState returns while unbound.
     */
    int state = 2;
    BluetoothCallback bleListener = new BleStateTask(this);
    /**
     * The single callback registered with the service on bind; it relays each GATT event in turn
     * to every callback added with addGattCallback.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : BleManager.this.gattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
        }
    };
    /**
     * Tertiary config taken in init, used only to build the disconnect command.
     */
    private BleConfig deviceConfig;

    private BleManager() {

    }

    public static BleManager getInstance() {
        return BleManager.InstanceHolder.instance;
    }

    /**
     * Sends the disconnect command only over a live link, then always asks the service to
     * disconnect; callers check service for null first.
     */
    private void disconnectService() {
        if (isConnected()) {
            sendDisconnectCommand();
        }
        service.disconnect();
    }

    private void sendDisconnectCommand() {
        BleLogger.debug("send Disconnect cmd: ");
        // The payload bytes become a String in the platform default charset before being handed to
        // the characteristic's write.
        String cmd = new String(deviceConfig.getPayload());
        BleCharacteristic client = getGattClient(deviceConfig.getServiceUuid(), deviceConfig.getCharacteristicUuid());
        client.write(cmd);
    }

    public BleCharacteristic getGattClient(String serviceUuid, String characteristicUuid) {
        // Returns null while unbound; otherwise the service looks the handler up by the two UUID
        // strings.
        return service == null ? null : service.getCharacteristicHandler(serviceUuid, characteristicUuid);
    }

    public void startServiceConnect(int retryConnTime) {
        if (service != null) {
            service.startConnect(retryConnTime);
        }
    }

    public void startForegroundService(int id, Notification notification) {
        if (service != null) {
            service.startForeground(id, notification);
        }
    }

    /**
     * Order matters: config, deviceAddress and the foreground tracker are all set up before
     * bindService. RoavBLEService.onCreate reads the config and immediately tries to connect to
     * the cached address using the tracker.
     */
    public void init(Application application, BleConfigSet config, String deviceAddress) {
        context = application;
        this.config = config;
        listenerGroups.add(pendingListeners);
        listenerGroups.add(listeners);
        this.deviceAddress = deviceAddress;
        AppForegroundTracker.getInstance().init(application);

        application.bindService(new Intent(application, RoavBLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        heartBeat = new HeartBeatManager();
        // Reads the flag saved by enablePollAutoConnect and disablePollAutoConnect; a missing key
        // means true, so polling is on by default.
        pollAutoConnect = application.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE).getBoolean("pollAutoConnect", true);
        pollAlarm = new PollConnectAlarm(application);
        if (pollAutoConnect) pollAlarm.startPollConnect();

        handler = new Handler(Looper.getMainLooper());
        deviceConfig = this.config.getTertiaryConfig();
    }

    public void startAddDevice(BluetoothDevice bluetoothDevice) {
        BleLogger.debug("startAddDevice");
        if (service != null) {
            // Adding a device turns off auto-connect and polling. connectNewDevice retries the new
            // device 3 times, but only if the adapter is enabled.
            autoConnect = false;
            service.connectNewDevice(bluetoothDevice);
            pollAlarm.cancelAlarm();
        }
    }

    public void removeGattCallback(BluetoothGattCallback gattCallback) {
        gattCallbacks.remove(gattCallback);
    }

    public void addListener(BleEventCallback listener) {
        listeners.add(listener);
        if (service != null) {
            listener.onServiceBound();
        }

    }

    public boolean isConnected() {
        return service != null && service.isConnected();
    }

    /**
     * On API 24 and up the int is passed to stopForeground as its flags value; older versions only
     * have the boolean form, where true also removes the notification.
     */
    public void stopForegroundService(int index) {
        if (service != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                service.stopForeground(index);
            } else {
                service.stopForeground(true);
            }
        }
    }

    public void addGattCallback(BluetoothGattCallback gattCallback) {
        gattCallbacks.add(gattCallback);
    }

    public void removeListener(BleEventCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Returns false while unbound, the same as while connected, so this alone cannot tell those
     * two cases apart.
     */
    public boolean isDisconnected() {
        return service != null && service.isDisconnected();
    }

    public void stopHeartBeat() {
        heartBeat.stop();
    }

    public void addPendingListener(BleEventCallback listener) {
        pendingListeners.add(listener);
        if (service != null) {
            listener.onServiceBound();
        }

    }

    public void removePendingListener(BleEventCallback listener) {
        pendingListeners.remove(listener);
    }

    public BleConfigSet getConfig() {
        return this.config;
    }

    public BluetoothDevice getConnectedDevice() {
        return service != null ? service.getDevice() : null;
    }

    public int getConnectionState() {
        return service == null ? 2 : service.getConnectionState();
    }

    /**
     * autoConnect is cleared before disconnecting so that BleStateTask skips polling and the
     * one-second retry when the resulting disconnect callback arrives. The heartbeat and poll
     * alarm are stopped first so that no scheduled poll reconnects.
     */
    public void forceDisconnect() {
        BleLogger.debug("forceDisConnect");
        if (service != null) {
            autoConnect = false;
            heartBeat.stop();
            pollAlarm.cancelAlarm();
            disconnectService();
        }
    }

    /**
     * Schedules a reconnect 20 s ahead, then drops the link.
     */
    public void reconnectAfterUpgrade() {
        BleLogger.debug("reConnectAfterUpgrade");
        if (service != null) {
            autoConnect = true;
            pollAlarm.cancelAlarm();
            // Example: at elapsedRealtime 100000 ms with polling on, the alarm is set for 120000
            // ms. Because an alarm is then already scheduled, BleStateTask.onDisconnected does not
            // replace it with a normal poll interval.
            long notifyTime = 20000L + SystemClock.elapsedRealtime();
            if (pollAutoConnect) {
                pollAlarm.restartAlarm(notifyTime);
            } else {
                // With polling off, a single retry runs after 20 s. It runs only if autoConnect is
                // still true and isDisconnected() holds then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BleManager.this.autoConnect && isDisconnected()) {
                            BleManager.this.startAutoConnect();
                        }
                    }
                }, 20000L);
            }

            heartBeat.stop();
            disconnectService();
        }
    }

    /**
     * Resets the service first, closing any gatt and clearing its handlers, so an attempt already
     * in progress is dropped before a fresh one with 3 attempts starts.
     */
    public void forceConnect() {
        BleLogger.debug("forceConnect");
        if (service != null) {
            autoConnect = true;
            service.backToDisconnectState();
            service.startConnect(3);
        }
    }

    public void pollConnectIfEnabled() {
        if (service != null && autoConnect) {
            pollAlarm.pollConnect();
        }

    }

    /**
     * Sets autoConnect even while unbound, so a later disconnect is still retried; the connect
     * itself is skipped until the service exists.
     */
    public void startAutoConnect() {
        BleLogger.debug("startConnect");
        autoConnect = true;
        startServiceConnect(3);
    }

    public void detectDisconnect() {
        if (service != null) {
            service.onDetectDisconnected();
        }
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /**
     * True only when auto-connect is wanted, the link is down, an alarm is scheduled and its time
     * lies more than 1200000 ms (20 min) in the past. Example: an alarm time of 500000 and a
     * current time of 1800000 give 1300000 > 1200000, so the result is true. With no alarm,
     * getAlarmTime returns 0 and the result is false.
     */
    public boolean isAutoConnectFailed(){
        boolean isFailed = false;
        BleLogger.debug("isAutoConnectFailed need:" + autoConnect + "isDisconnected" + isDisconnected() + "current" + SystemClock.elapsedRealtime() + "notify" + pollAlarm.getAlarmTime());
        if(autoConnect && isDisconnected()){
            long alarmTime = pollAlarm.getAlarmTime();
            isFailed = alarmTime != 0 && (SystemClock.elapsedRealtime() - alarmTime) > 1200000L;
        }
        return isFailed;
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    /**
     * Persists false so the next init also starts without polling. autoConnect is left as it is,
     * so the one-second retry after a dropped connected link still runs.
     */
    public void disablePollAutoConnect() {
        pollAutoConnect = false;
        context.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE).edit().putBoolean("pollAutoConnect", false).apply();
        pollAlarm.cancelAlarm();
    }

    /**
     * Unlike disablePollAutoConnect, this also sets autoConnect, and it persists true for the next
     * init.
     */
    public void enablePollAutoConnect() {
        pollAutoConnect = true;
        autoConnect = true;
        context.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE).edit().putBoolean("pollAutoConnect", true).apply();
        // Polling and an immediate connect start only when isDisconnected() holds. Otherwise only
        // the preference changes.
        if (isDisconnected()) {
            pollAlarm.startPollConnect();
            startAutoConnect();
        }

    }


    public boolean isServiceBound() {
        return service != null;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures that happens once.
     */
    private static class InstanceHolder {
        static BleManager instance = new BleManager();

        private InstanceHolder() {
        }
    }
}

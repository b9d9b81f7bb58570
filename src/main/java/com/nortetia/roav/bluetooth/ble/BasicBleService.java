/*
 * A base Android service that owns one GATT connection to a BluetoothDevice and fans its events
 * out to registered listeners and raw GATT callbacks. connect stores the device, and innerConnect
 * closes any previous gatt and opens a new one with a fresh GattCallbackImpl. Connection-state
 * changes are debounced for 300 ms onto the main looper and then handled by handleStateChange: a
 * successful connect starts service discovery, while a disconnect or an error status calls the
 * subclass's reconnect. After a successful discovery the shared WriteQueue is unlocked, each
 * BleCharacteristic handler is rebound to its discovered characteristic, and onServicesReady runs.
 * onCreate must run first, because it creates the handler map, the queue and the listener lists,
 * and it stops the service when BLE is unsupported.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.bluetooth.BluetoothCallback;
import com.nortetia.roav.bluetooth.queue.BleLogger;
import com.nortetia.roav.bluetooth.queue.WriteQueue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply reconnect and onServicesReady, and they may override onDiscoveryFailed, which
 * by default reconnects.
 */
public abstract class BasicBleService extends Service {

    /**
     * onBind returns this binder, so a client bound in the same process can reach the service
     * instance directly through getService.
     */
    public class LocalBinder extends Binder {
        public BasicBleService getService() {
            return BasicBleService.this;
        }
    }

    /**
     * Holds one BleCharacteristic per service/characteristic string pair. Entries are created
     * lazily by getCharacteristicHandler and rebound to the live characteristic after each
     * successful discovery.
     */
    private Map<UuidPair, BleCharacteristic> characteristicHandlers;
    protected Handler handler;
    /**
     * One queue is shared by every handler, so writes to all characteristics go out one at a time.
     */
    private WriteQueue writeQueue;
    private List<BluetoothCallback> listeners;
    /**
     * These callbacks receive every GATT event as it arrives, before this class's own debounced or
     * dispatch handling.
     */
    private List<BluetoothGattCallback> gattCallbacks;
    /**
     * This is the current connection; closeGatt sets it back to null.
     */
    protected BluetoothGatt gatt;
    /**
     * 0 connected, 1 connecting, 2 disconnected, 3 disconnecting. Starts at 2, so isDisconnected()
     * is true before any connect call.
     */
    protected int connectState = 2;
    /**
     * This is the target device. connect sets it, and onGattConnected replaces it with the
     * connected gatt's device.
     */
    protected BluetoothDevice device;
    private BleSupport support;

    /**
     * The lookups in this class scan the map's keys and compare these two strings, instead of
     * looking a pair up directly.
     */
    private static class UuidPair {
        private String serviceUuid;
        private String characteristicUuid;

        public UuidPair(String serviceUuid, String characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }
    }

    /**
     * Finds a handler by exact, case-sensitive string match on both uuids; if there is none, it
     * creates one, registers it and binds it to the current connection. For example, when called
     * before any connection, the new handler is bound to (null, null) and receives its
     * characteristic later in onServicesDiscovered.
     */
    public BleCharacteristic getCharacteristicHandler(String serviceUuid, String characteristicUuid) {
        BleCharacteristic box = null;
        for (UuidPair pair : characteristicHandlers.keySet()) {
            if (pair.serviceUuid.equals(serviceUuid) && pair.characteristicUuid.equals(characteristicUuid)) {
                box = characteristicHandlers.get(pair);
                break;
            }
        }
        if (box == null){
            // The queue key must match the lowercase uuid.toString() of the characteristic.
            box = new BleCharacteristic(characteristicUuid.toLowerCase(),writeQueue);
            characteristicHandlers.put(new UuidPair(serviceUuid, characteristicUuid), box);
            // With no connection yet, the handler starts unbound.
            if (gatt == null) {
                box.updateGatt(null, null);
            } else {
                // UUID.fromString throws IllegalArgumentException on a malformed uuid string.
                BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString(serviceUuid));
                BluetoothGattCharacteristic characteristic = null;
                // If the service has not been discovered, the handler is bound to the gatt with a
                // null characteristic.
                if (bluetoothGattService != null)
                    characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(characteristicUuid));
                box.updateGatt(gatt, characteristic);
            }
        }
        return box;
    }

    /**
     * Unbinds every handler from the connection and empties all pending write queues, so any
     * messages queued before this call are dropped.
     */
    protected void clearHandlers(){
        BleLogger.debug("clearData");
        // The map stays null when onCreate found BLE unsupported.
        if (characteristicHandlers != null) {
            for (BleCharacteristic handler : characteristicHandlers.values()) {
                handler.updateGatt(null,null);
            }
        }
        writeQueue.clear();
    }

    /**
     * Replaces the target device and starts a new connection attempt at once; any existing gatt is
     * closed by innerConnect.
     */
    public void connect(BluetoothDevice device) {
        BleLogger.debug("connect");
        this.device = device;
        innerConnect();
    }

    /**
     * This is reached from handleStateChange on a successful connect. The result of discovery
     * arrives later in GattCallbackImpl.onServicesDiscovered.
     */
    protected void onGattConnected(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.device = this.gatt.getDevice();
        gatt.discoverServices();
    }

    public void addGattCallback(BluetoothGattCallback callback) {
        // There is no duplicate check here, so a callback added twice receives each event twice.
        this.gattCallbacks.add(callback);
    }

    public void addListener(BluetoothCallback listener) {
        // Duplicates are rejected through equals, so each listener is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * These package-private notifiers are run through the Notify*Runnable tasks posted by the
     * post*Task methods. Because they iterate copy-on-write lists, a listener may remove itself
     * during its own callback.
     */
    final void notifyDisconnected(BluetoothDevice device) {
        for (BluetoothCallback listener : listeners) {
            listener.onDisconnected(device);
        }
    }

    final void notifyConnected(BluetoothDevice device) {
        for (BluetoothCallback listener : listeners) {
            listener.onConnected(device);
        }
    }

    final void notifyConnecting(BluetoothDevice device) {
        for (BluetoothCallback listener : listeners) {
            listener.onConnecting(device);
        }
    }

    private void notifyFailed(BluetoothDevice device){
        for (BluetoothCallback listener : listeners) {
            listener.onConnectFailed(device);
        }
    }

    final void notifyConnectFailed(BluetoothDevice device) {
        notifyFailed(device);
    }

    /**
     * Runs the task inline on the main thread; from any other thread it is queued on the main
     * looper, so it runs after work already posted there.
     */
    protected void runOnMainThread(Runnable runnable){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            runnable.run();
        }else{
            handler.post(runnable);
        }
    }

    /**
     * This is called after a disconnect of the current device, after any non-success connection
     * status, and, by default, after a discovery failure.
     */
    protected abstract void reconnect();

    protected void postConnectingTask(BluetoothDevice device){
        runOnMainThread(NotifyConnectingRunnable.create(this,device));
    }

    /**
     * This runs only after a successful discovery that returned at least one service, once every
     * handler has been rebound.
     */
    protected abstract void onServicesReady(BluetoothGatt gatt);

    public void removeGattCallback(BluetoothGattCallback callback) {
        gattCallbacks.remove(callback);
    }

    public void removeListener(BluetoothCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Disconnects, clears the device's cached services, then closes the gatt. Any exception is
     * logged, and the gatt is nulled in every case, so the next innerConnect starts without it.
     */
    protected void closeGatt()  {
        BleLogger.debug("close gatt"+(gatt == null));
        if (gatt != null) {
            try {
                gatt.disconnect();
                refreshDeviceCache(gatt);
                gatt.close();
            }catch (Exception e){
                BleLogger.error("close gatt error "+e.getMessage());
            }
        }
        gatt = null;
    }

    /**
     * 清除Gatt的缓存
     */
    private static boolean refreshDeviceCache(final BluetoothGatt gatt){
        // The method is looked up by reflection. Any failure, such as a missing method or an
        // invocation error, is logged, and the result is false.
        boolean isSuccess = false;
        if (gatt != null) {
            try{
                Method refresh = BluetoothGatt.class.getMethod("refresh");
                if (refresh != null) {
                    refresh.setAccessible(true);
                    isSuccess = (Boolean) refresh.invoke(gatt);
                }
            }catch (Exception e){
                BleLogger.error(e.getMessage());
            }
        }
        BleLogger.info(String.format("refreshDeviceCache return %b",isSuccess));
        return isSuccess;
    }

    /**
     * These post*Task helpers make each listener notification run on the main thread.
     */
    protected void postConnectedTask(BluetoothDevice device){
        runOnMainThread(NotifyConnectedRunnable.create(this,device));
    }

    protected void postDisconnectedTask(BluetoothDevice device){
        runOnMainThread(NotifyDisconnectedRunnable.create(this,device));
    }

    protected void postFailedTask(BluetoothDevice device){
        runOnMainThread(NotifyConnectFailedRunnable.create(this,device));
    }

    /**
     * With this default, a failed discovery goes straight back to reconnect.
     */
    protected void onDiscoveryFailed(BluetoothGatt gatt){
        reconnect();
    }

    /**
     * innerConnect creates a new instance for each attempt. The tag is the creation time in
     * milliseconds modulo 10000, giving 0 to 9999, and it tells instances apart in the logs.
     */
    private class GattCallbackImpl extends BluetoothGattCallback{
        private final String tag = String.valueOf(System.currentTimeMillis()%10000);

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int errorStatus, int newState) {
            super.onConnectionStateChange(gatt, errorStatus, newState);
            BleLogger.debug(tag+"[ble] onConnectionStateChange() status:" + errorStatus + " newState:" + newState);
            BleLogger.debug("onConnectionStateChange" + Thread.currentThread().getName());
            // External callbacks see every raw state change, including the ones the debounce below
            // later discards.
            for (BluetoothGattCallback callback : gattCallbacks) {
                callback.onConnectionStateChange(gatt, errorStatus, newState);
            }
            // An example: "connected" at t=0 and "disconnected" at t=100 ms leave only
            // "disconnected" handled, at t=400 ms, on the main thread.
            lastGatt = gatt;
            lastStatus = errorStatus;
            lastNewState = newState;
            // debounce: only the last state change within 300 ms is handled
            handler.removeCallbacks(stateChangeTask);
            handler.postDelayed(stateChangeTask,300);
        }

        private BluetoothGatt lastGatt;
        private int lastStatus;
        private int lastNewState;
        private Handler handler = new Handler(Looper.getMainLooper());
        private Runnable stateChangeTask = new Runnable() {
            @Override
            public void run() {
                handleStateChange(lastGatt,lastStatus,lastNewState);
            }
        };

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            for (BluetoothGattCallback callback : gattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            // Every handler whose pair matches receives the change; this match ignores case,
            // unlike the exact match in getCharacteristicHandler.
            for (UuidPair uuid : characteristicHandlers.keySet()) {
                // UUID.toString() is lowercase, so the strings are compared ignoring case, as
                // handlers may be registered with uppercase ones.
                if (characteristic.getService().getUuid().toString().equalsIgnoreCase(uuid.serviceUuid) && characteristic.getUuid().toString().equalsIgnoreCase(uuid.characteristicUuid)) {
                    characteristicHandlers.get(uuid).onCharacteristicChanged(gatt, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BleLogger.debug(tag+"onCharacteristicWrite" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : gattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            // The queue is released whatever the write status is, so a failed write still lets the
            // next message go out.
            writeQueue.resume();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BleLogger.debug(tag+"onDescriptorWrite" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : gattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            // Descriptor writes from the queue's notification messages block it the same way, so
            // they are released here.
            writeQueue.resume();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BleLogger.info(tag+"onServicesDiscovered" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : gattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The failure handler runs before the status is logged.
                onDiscoveryFailed(gatt);
                BleLogger.error(tag+"[ble] service discover failed : " + status);
            } else {
                List<BluetoothGattService> services = gatt.getServices();
                if (services != null) {
                    for (BluetoothGattService service : services) {
                        BleLogger.debug(tag+"[ble] service: " + service.getUuid().toString());
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        if (characteristics != null) {
                            for (BluetoothGattCharacteristic c : characteristics) {
                                BleLogger.debug(tag+"[ble] characteristic: " + c.getUuid().toString());
                            }
                        }
                    }
                } else {
                    BleLogger.debug(tag+"[ble] onServicesDiscovered() services is null");
                }

                // Reopens the queue gate. No message is sent here; the next one goes out on a
                // later enqueue or resume.
                writeQueue.unlock();

                // Rebinds every registered handler to the new connection. A missing service or
                // characteristic is logged, and that handler is bound with a null characteristic.
                for (UuidPair uuid : characteristicHandlers.keySet()) {
                    BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString(uuid.serviceUuid));
                    if (bluetoothGattService == null) {
                        BleLogger.error(tag+"[ble] not found service : " + uuid.serviceUuid);
                    }
                    BluetoothGattCharacteristic characteristic = null;
                    if (bluetoothGattService != null) {
                        characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(uuid.characteristicUuid));
                    }
                    if (characteristic == null) {
                        BleLogger.error(tag+"[ble] not found characteristic : " + uuid.characteristicUuid);
                    }
                    BleLogger.debug(tag+"onGattChanged" + uuid.characteristicUuid);
                    characteristicHandlers.get(uuid).updateGatt(gatt, characteristic);
                }
                // A success status that brings no services counts as a failed discovery and leads
                // to reconnect.
                if (services != null && !services.isEmpty()) {
                    onServicesReady(gatt);
                } else {
                    onDiscoveryFailed(gatt);
                }
            }
        }
    }

    /**
     * This runs on the main looper after the debounce. On success, a disconnect of the target
     * device keeps the gatt reference and reconnects; a disconnect of any other device is ignored;
     * and a connect starts discovery. Any non-success status reconnects whatever the new state is.
     */
    private void handleStateChange(BluetoothGatt gatt,int status,int newState){
        BleLogger.debug("[ble] state error: status - " + status + " newState - " + newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleLogger.debug("[ble] state success" + newState);
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // When no target device is set, equals(null) is false and the disconnect is
                // ignored.
                if (gatt.getDevice().equals(device)) {
                    this.gatt = gatt;
                    reconnect();
                }
            }

            if (newState == BluetoothGatt.STATE_CONNECTED) {
                onGattConnected(gatt);
            }
        }else{
            this.gatt = gatt;
            reconnect();
        }
    }

    /**
     * Does nothing while device is null. Otherwise it sets the state to connecting (1), notifies
     * listeners, and closes any previous gatt before opening the new connection.
     */
    protected void innerConnect() {
        if (device != null) {
            BleLogger.debug("[ble] device is connecting to [" + device.getName() + " " + device.getAddress()+"]"+"mGatt:"+(gatt==null) +"mConS:"+connectState);
            connectState = 1;
            postConnectingTask(device);
            closeGatt();
            BleLogger.debug(Build.MANUFACTURER + ":"+Build.MODEL+":"+Build.VERSION.SDK_INT);
            // One manufacturer and model combination on API 23 connects through the platform with
            // autoConnect true; every other device goes through GattConnector with autoConnect
            // false.
            if ("samsung".equals(Build.MANUFACTURER)&&"SM-G930V".equals(Build.MODEL)&&Build.VERSION_CODES.M == Build.VERSION.SDK_INT){
            gatt = device.connectGatt(getApplicationContext(), true, new GattCallbackImpl());
            }else{
                GattConnector connector = new GattConnector(getApplicationContext());
                // A fresh callback object means events from the closed connection go through a
                // different instance with its own debounce.
                gatt = connector.connect(this.device,false,new GattCallbackImpl());
            }
            BleLogger.debug("innerConnect result "+(gatt != null));
        }
    }

    public boolean isConnected() {
        return connectState == 0;
    }

    public boolean isDisconnected() {
        return connectState == 2;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        support = BleSupport.getInstance(this);
        if (!support.isSupported()){
            stopSelf();
        }else{
            handler = new Handler(Looper.getMainLooper());
            characteristicHandlers = new HashMap<>();
            writeQueue = new WriteQueue();
            listeners = new CopyOnWriteArrayList<>();
            gattCallbacks = new CopyOnWriteArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        // Only the handler map is emptied here.
        super.onDestroy();
        if (characteristicHandlers != null) {
            characteristicHandlers.clear();
        }
    }
}

/*
 * Process-wide singleton around the default Bluetooth adapter. When an adapter exists, the
 * constructor creates the listener lists and registers four broadcast receivers on the application
 * context, for power state, connection state, bond state and discovery. Each receiver forwards its
 * event to a notify method that calls every listener in the matching list. LE scanning goes
 * through one dispatcher object, which the adapter calls for each result and which fans the result
 * out to the registered scan callbacks. Scan callbacks can be added before or during a scan.
 */
package com.nortetia.roav.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleSupport {
    private static volatile BleSupport instance;
    private Map<Integer, List<List<BluetoothDevice>>> devicesByState = new HashMap();

    /**
     * These lists, and scanDispatcher, stay null when the device has no default adapter.
     */
    private List<BluetoothStateListener> stateListeners;
    private List<BluetoothCallback> connectionListeners;
    private List<BondStateListener> bondListeners;
    private List<DiscoveryListener> discoveryListeners;
    private List<BluetoothAdapter.LeScanCallback> scanCallbacks;
    private BluetoothAdapter adapter;
    private Context context;

    private BleSupport(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // or service that first asked for it. This context also receives every registered
        // broadcast.
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a default adapter nothing is registered and no list is created;
        // isAdapterAvailable reports this case.
        if (isAdapterAvailable()) {
            this.stateListeners = new ArrayList();
            this.connectionListeners = new ArrayList<>();
            this.bondListeners = new ArrayList<>();
            this.discoveryListeners = new ArrayList<>();
            // Scan results arrive on a binder thread while callbacks are added and removed on the
            // app thread.
            this.scanCallbacks = new CopyOnWriteArrayList<>();
            this.scanDispatcher = new LeScanDispatcher();
            // The receiver fields are already set here, because field initializers run before the
            // constructor body.
            registerSwitchReceiver();
            registerConnectionReceiver();
            registerBondReceiver();
            registerDiscoveryReceiver();
        }
    }

    /**
     * The context is used only by the first call; later calls return the existing instance and
     * ignore their argument. The volatile field plus the second null check keep two threads from
     * building two instances.
     */
    public static BleSupport getInstance(Context context) {
        if (instance == null) {
            synchronized (BleSupport.class) {
                if (instance == null) {
                    instance = new BleSupport(context);
                }
            }
        }
        return instance;
    }

    public static BleSupport checkSupport(Context context) {
        return getInstance(context);
    }


    /**
     * Maps adapter power-state broadcasts onto stateListeners.
     */
    private BroadcastReceiver switchStateReceiver = new BluetoothSwitchStateReceiver() {

        @Override
        public void onOff() {
            notifyBluetoothOff();
        }

        @Override
        public void onOn() {
            notifyBluetoothOn();
        }

        @Override
        public void onTurningOn() {
            notifyBluetoothTurningOn();
        }

        @Override
        public void onTurningOff() {
            notifyBluetoothTurningOff();
        }
    };

    /**
     * Forwards each connection-state event to connectionListeners.
     */
    private BroadcastReceiver connectionStateReceiver = new BluetoothConnectionStateReceiver() {
        @Override
        public void onConnecting(BluetoothDevice device) {
            notifyConnecting(device);
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            notifyConnected(device);
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            notifyDisconnecting(device);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            notifyDisconnected(device);
        }
    };

    /**
     * Forwards bond-state changes to bondListeners.
     */
    private BroadcastReceiver bondStateReceiver = new BluetoothBondStateReceiver() {

        @Override
        public void onBonding(BluetoothDevice device) {
            notifyBonding(device);
        }

        @Override
        public void onBonded(BluetoothDevice device) {
            notifyBonded(device);
        }

        @Override
        public void onBondNone(BluetoothDevice device) {
            notifyBondNone(device);
        }
    };

    /**
     * Forwards discovery start, each found device and discovery end to discoveryListeners.
     */
    private BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver() {


        @Override
        public void onDiscoveryStarted() {
            notifyDiscoveryStarted();
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            notifyDeviceFound(device);
        }

        @Override
        public void onDiscoveryFinished() {
            notifyDiscoveryFinished();
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class LeScanDispatcher implements BluetoothAdapter.LeScanCallback {
        private LeScanDispatcher() {
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Iterating the copy-on-write list walks a snapshot, so a callback added or removed
            // meanwhile takes effect from the next result.
            for (BluetoothAdapter.LeScanCallback sc : scanCallbacks) {
                sc.onLeScan(device, rssi, scanRecord);
            }
        }
    }

    /**
     * Notify methods call listeners in insertion order on the main thread, where registered
     * receivers run by default; a listener that throws stops the rest.
     */
    private void notifyConnecting(BluetoothDevice device) {
        for (BluetoothCallback listener : connectionListeners) {
            listener.onConnecting(device);
        }
    }

    private void notifyConnected(BluetoothDevice device) {
        for (BluetoothCallback listener : connectionListeners) {
            listener.onConnected(device);
        }
    }

    private void notifyDisconnecting(BluetoothDevice device) {
        for (BluetoothCallback listener : connectionListeners) {
            listener.onDisconnecting(device);
        }

    }

    private void notifyDisconnected(BluetoothDevice device) {
        for (BluetoothCallback listener : connectionListeners) {
            listener.onDisconnected(device);
        }

    }

    private void notifyBonding(BluetoothDevice device) {
        for (BondStateListener listener : bondListeners) {
            listener.onBonding(device);
        }

    }

    private void notifyBonded(BluetoothDevice device) {
        for (BondStateListener listener : bondListeners) {
            listener.onBonded(device);
        }

    }

    private void notifyBondNone(BluetoothDevice device) {
        for (BondStateListener listener : bondListeners) {
            listener.onBondNone(device);
        }

    }

    private void registerSwitchReceiver() {
        IntentFilter filter = new IntentFilter();
        // ACTION_STATE_CHANGED covers all four power states the switch receiver reports.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(this.switchStateReceiver, filter);
    }

    private void notifyDeviceFound(BluetoothDevice device) {
        for (DiscoveryListener listener : discoveryListeners) {
            listener.onDeviceFound(device);
        }

    }

    private void notifyBluetoothOff() {
        for (BluetoothStateListener listener : stateListeners) {
            listener.onOff();
        }

    }

    private void notifyBluetoothOn() {
        for (BluetoothStateListener listener : stateListeners) {
            listener.onOn();
        }

    }

    private void notifyBluetoothTurningOn() {
        for (BluetoothStateListener listener : stateListeners) {
            listener.onTurningOn();
        }
    }

    private void notifyBluetoothTurningOff() {
        for (BluetoothStateListener listener : stateListeners) {
            listener.onTurningOff();
        }
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(this.connectionStateReceiver, filter);
    }

    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(this.bondStateReceiver, filter);
    }

    private void registerDiscoveryReceiver() {
        IntentFilter filter = new IntentFilter();
        // One receiver takes all three discovery actions and tells them apart by action.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(this.discoveryReceiver, filter);
    }

    private void notifyDiscoveryStarted() {
        for (DiscoveryListener listener : discoveryListeners) {
            listener.onDiscoveryStarted();
        }
    }

    private void notifyDiscoveryFinished() {
        for (DiscoveryListener listener : discoveryListeners) {
            listener.onDiscoveryFinished();
        }
    }

    /**
     * Created in the constructor and reused by startScan and stopScan, so both pass the same
     * object to the adapter.
     */
    private LeScanDispatcher scanDispatcher;

    /**
     * Duplicates are not checked, so a callback added twice receives each result twice;
     * removeScanCallback takes out one copy.
     */
    public void addScanCallback(BluetoothAdapter.LeScanCallback callback) {
        this.scanCallbacks.add(callback);
    }

    public void addStateListener(BluetoothStateListener listener) {
        // Unlike scan callbacks, a state listener is added at most once.
        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener);
        }
    }

    public boolean isAdapterAvailable() {
        return this.adapter != null;
    }

    public void removeScanCallback(BluetoothAdapter.LeScanCallback callback) {
        this.scanCallbacks.remove(callback);
    }

    public void removeStateListener(BluetoothStateListener listener) {
        this.stateListeners.remove(listener);
    }

    public boolean isBleSupported() {
        // Requires both an adapter and the FEATURE_BLUETOOTH_LE system feature.
        return isAdapterAvailable() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isSupported() {
        return isBleSupported();
    }

    public boolean isEnabled() {
        // Returns false when there is no adapter, without asking the adapter.
        return isAdapterAvailable() && adapter.isEnabled();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan() {
        // The adapter keeps this dispatcher, and stopScan must pass the same object to end the
        // scan.
        this.adapter.startLeScan(this.scanDispatcher);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScan() {
        this.adapter.stopLeScan(this.scanDispatcher);
    }
}

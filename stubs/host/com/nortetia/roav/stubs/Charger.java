// Stand-in for the charger, behind Robolectric's Bluetooth shadows (host side: tests and the start command); see the class comment.
package com.nortetia.roav.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Roav charger, behind Robolectric's Bluetooth shadows (host side: tests and the
 * start command). It advertises as NAME / ADDRESS to the app's LE scan, offers the GATT service of
 * spectrum/ble/BleServiceConfig (commands written to 5e9bf2a8-..., replies notified on
 * 8ac32d3f-...), keeps its own state (the public fields) and answers each command from it: the
 * reply starts with the command's first byte (1 battery voltage, 2 vehicle voltage, 8 firmware,
 * 4 serial, 0x20 hardware id, {0,0,1,0} iBeacon major; {1,0,0,0} is also the app's handshake and
 * 0x20 its heartbeat). 0x10 sets the LED colour, 0x12 the alert ring, 66 is the app's disconnect
 * command; 0x50/0x51/0x52 carry a firmware image (answered `cmd,status`). It sends its own
 * heartbeat 0x41 every second. GATT callbacks reach the app in order on a Bluetooth thread, as on
 * a phone (queued on the main looper, so tests drive them with it); a closed gatt gets none.
 * Phone (registered in META-INF/services) gives every test a phone with Bluetooth LE, really bound
 * services and fresh BLE singletons, before the app is created.
 */
public class Charger {
    public static final String NAME = "ROAV SPECTRUM 3A";
    public static final String ADDRESS = "C8:FD:19:4E:21:3A";
    static final UUID SERVICE = UUID.fromString("2c7e8251-2877-41c3-b46e-cf057c562023");
    static final UUID COMMAND = UUID.fromString("5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
    static final UUID REPLY = UUID.fromString("8ac32d3f-5cb9-4d44-bec2-ee689169f626");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public float batteryVoltage = 12.48f;
    public float vehicleVoltage = 14.2f;
    /** 5 characters; after a complete firmware image, the image's first line from the next connect. */
    public String firmwareVersion = "1.0.3";
    /** 16 characters. */
    public String serial = "R5121A1812000042";
    /** 2 characters. */
    public String hardwareId = "H2";
    public int beaconMajor = 300;
    public int ledColor = Color.BLUE;
    public boolean ledOn = true;
    public boolean alertRing = true;
    /** Every command the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();
    public byte[] lastImage;

    public final BluetoothDevice device;
    private static final ExecutorService STACK = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Bluetooth");
        thread.setDaemon(true);
        return thread;
    });
    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Charger heartbeat");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Charger current;
    private final Handler air = new Handler(Looper.getMainLooper());
    private volatile boolean plugged;
    private boolean pending;
    private volatile boolean answering = true;
    /** Whether the app has turned notifications on for the current link, as a real charger needs. */
    private volatile boolean notifying;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic reply;
    private ByteArrayOutputStream image;
    private int imageSize;
    private boolean updated;

    /**
     * Plugged in and in range of the phone, whose Bluetooth is on.
     */
    public static Charger inRange() {
        Charger charger = new Charger();
        charger.plugIn();
        return charger;
    }

    public Charger() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        current = this;
        RADIO.scheduleAtFixedRate(this::beat, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Every second of real time: the charger's own heartbeat while linked and answering (the
     * app's watchdog ticks in real time too, and this keeps the two interleaved), an
     * advertisement while not linked.
     */
    private void beat() {
        if (current != this) {
            throw new IllegalStateException("test over");
        }
        if (answering && isConnected()) {
            notifyApp((byte) 0x41, (byte) 0, (byte) 0, (byte) 0);
        } else if (!isConnected()) {
            air.post(this::advertise);
        }
    }

    /**
     * One advertisement to every LE scan running now.
     */
    public void advertise() {
        if (plugged) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                // Each advertisement carries an empty scan record and a fixed signal strength of
                // -60, whereas a real LE scan reports the advertised bytes and a measured
                // strength.
                scan.onLeScan(device, -60, new byte[0]);
            }
        }
    }

    /**
     * In range again: a connect attempt still open goes through.
     */
    public void plugIn() {
        plugged = true;
        if (pending && !shadow().isClosed()) {
            pending = false;
            shadow().notifyConnection(ADDRESS);
        }
    }

    /**
     * Out of range: the app sees the link time out (status 8).
     */
    public void unplug() {
        plugged = false;
        if (gatt != null && shadow().isConnected()) {
            final BluetoothGatt link = gatt;
            BluetoothGattCallback air = shadow().getGattCallback();
            shadow().setGattCallback(null);
            link.disconnect();
            shadow().setGattCallback(air);
            deliver(link, () -> app(link).onConnectionStateChange(link, 8, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /**
     * Keeps the link but answers nothing any more (or again).
     */
    public void answer(boolean on) {
        answering = on;
    }

    public boolean isConnected() {
        return gatt != null && shadow().isConnected() && !shadow().isClosed();
    }

    /**
     * Sends a notification, e.g. the charger's heartbeat {0x41,0,0,0}; it reaches the app only
     * while the link is up and the app has turned notifications on for it.
     */
    public void notifyApp(byte... value) {
        if (isConnected()) {
            final BluetoothGatt link = gatt;
            final BluetoothGattCharacteristic characteristic = reply;
            deliver(link, () -> {
                if (notifying && shadowOf(link).isConnected()) {
                    characteristic.setValue(value);
                    app(link).onCharacteristicChanged(link, characteristic);
                }
            });
        }
    }

    private ShadowBluetoothGatt shadow() {
        return shadowOf(gatt);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadow().getGattCallback();
        notifying = false;
        if (updated) {
            firmwareVersion = new String(lastImage, StandardCharsets.US_ASCII).split("\n")[0];
            updated = false;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        reply = new BluetoothGattCharacteristic(REPLY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        reply.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(reply);
        shadow().addDiscoverableService(service);
        shadow().allowCharacteristicNotification(reply);
        shadow().setGattCallback(new Air(newGatt));
        pending = !plugged;
        if (plugged) {
            shadow().notifyConnection(ADDRESS);
        }
    }

    /**
     * Queues a callback to the app on the main looper; when its turn comes it runs on the
     * Bluetooth thread (the main thread waits), unless the app has closed that gatt.
     */
    private void deliver(BluetoothGatt link, Runnable callback) {
        air.post(() -> {
            if (current == this && !shadowOf(link).isClosed()) {
                try {
                    // The main thread waits while the callback runs on the single Bluetooth
                    // thread, so app callbacks never overlap main-thread code. On a phone, GATT
                    // callbacks arrive on a binder thread while the main thread keeps running.
                    STACK.submit(callback).get(60, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
                }
            }
        });
    }

    private void onCommand(byte[] command) {
        received.add(command);
        byte[] answer = answerTo(command);
        if (answering && answer != null) {
            notifyApp(answer);
        }
    }

    private byte[] answerTo(byte[] command) {
        switch (command[0]) {
            case 0:
                return command.length > 2 && command[2] == 1 ? new byte[]{0, (byte) (beaconMajor >> 8), (byte) beaconMajor} : null;
            case 1:
                return voltage(1, batteryVoltage);
            case 2:
                return voltage(2, vehicleVoltage);
            case 4:
                return text(4, serial);
            case 8:
                return text(8, firmwareVersion);
            case 0x20:
                return text(0x20, hardwareId);
            case 0x10:
                ledColor = Color.rgb(command[1] & 0xff, command[2] & 0xff, command[3] & 0xff);
                ledOn = (ledColor & 0xffffff) != 0;
                return null;
            case 0x12:
                alertRing = command[1] == 1;
                return null;
            case 0x50:
                image = new ByteArrayOutputStream();
                imageSize = ((command[1] & 0xff) << 24) | ((command[2] & 0xff) << 16) | ((command[3] & 0xff) << 8) | (command[4] & 0xff);
                return new byte[]{0x50, 0};
            case 0x51:
                if (image == null) {
                    return new byte[]{0x51, 1};
                }
                image.write(command, 1, command.length - 1);
                return new byte[]{0x51, (byte) (image.size() <= imageSize ? 0 : 1)};
            case 0x52:
                boolean complete = image != null && image.size() == imageSize;
                if (complete) {
                    lastImage = image.toByteArray();
                    updated = true;
                }
                image = null;
                return new byte[]{0x52, (byte) (complete ? 0 : 1)};
            default:
                return null;
        }
    }

    /**
     * Whole volts and hundredths, e.g. 12.48 gives {type, 12, 48}.
     */
    private static byte[] voltage(int type, float volts) {
        int hundredths = Math.round(volts * 100);
        return new byte[]{(byte) type, (byte) (hundredths / 100), (byte) (hundredths % 100)};
    }

    private static byte[] text(int type, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        byte[] answer = Arrays.copyOf(new byte[]{(byte) type}, bytes.length + 1);
        System.arraycopy(bytes, 0, answer, 1, bytes.length);
        return answer;
    }

    /**
     * Sits between one gatt's shadow and the app's callback: hands written commands to the
     * charger and passes every callback on later, on the main looper.
     */
    private class Air extends BluetoothGattCallback {
        private final BluetoothGatt link;

        Air(BluetoothGatt link) {
            this.link = link;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            deliver(link, () -> app(link).onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            deliver(link, () -> app(link).onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (link == Charger.this.gatt) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            deliver(link, () -> app(link).onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] command = characteristic.getValue().clone();
            deliver(link, () -> app(link).onCharacteristicWrite(gatt, characteristic, status));
            if (link == Charger.this.gatt && plugged) {
                onCommand(command);
            }
        }
    }

    private BluetoothGattCallback app(BluetoothGatt link) {
        return link == gatt ? app : new BluetoothGattCallback() {
        };
    }

    /**
     * The phone every test runs on: Bluetooth LE present, bound services really created, and
     * the app's BLE singletons, its EventBus and its OTA state new, as in a new process.
     */
    public static class Phone implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            System.setProperty("robolectric.bindRealServices", "true");
            new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            current = null;
            try {
                // A new process has a new EventBus (no subscribers left by earlier tests' screens) and no OTA state.
                field("org.greenrobot.eventbus.EventBus", "defaultInstance").set(null, null);
                field("com.nortetia.roav.spectrum.ota.OtaUpdateManager", "instance").set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            newProcess();
        }

        /**
         * The app's BLE singletons (and the monitors built on them) as in a new process.
         */
        public static void newProcess() {
            try {
                Object old = field("com.nortetia.roav.bluetooth.ble.BleManager$InstanceHolder", "instance").get(null);
                Object policy = field("com.nortetia.roav.bluetooth.ble.BleManager", "heartBeat").get(old);
                if (policy != null) {
                    java.lang.reflect.Method stop = policy.getClass().getDeclaredMethod("stop");
                    stop.setAccessible(true);
                    stop.invoke(policy);
                }
                renew("com.nortetia.roav.bluetooth.ble.BleManager$InstanceHolder");
                renew("com.nortetia.roav.bluetooth.ble.AppForegroundTracker$InstanceHolder");
                renew("com.nortetia.roav.spectrum.f3ui.colorpicker.LedController$InstanceHolder");
                field("com.nortetia.roav.bluetooth.BleSupport", "instance").set(null, null);
                // The file cache keeps the first app it saw, and with it that test's data directory.
                field("com.nortetia.roav.cache.CacheManager", "instance").set(null, null);
                // ButterKnife turns clicks back on from the main looper; a test that ends first leaves them off.
                field("butterknife.internal.DebouncingOnClickListener", "enabled").setBoolean(null, true);
                // Built by an earlier test on the BleManager just replaced (their constructors
                // need an app, so only when there was one).
                if (field("com.nortetia.roav.base.ui.BaseApplication", "instance").get(null) != null) {
                    renew("com.nortetia.roav.spectrum.ui.findcar.BluetoothConnectionMonitor$BluetoothMonitorHolder");
                    Field monitor = field("com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor$InstanceHolder", "INSTANCE");
                    EventBus.getDefault().unregister(monitor.get(null));
                    renew(monitor);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void renew(String holder) throws ReflectiveOperationException {
            renew(field(holder, "instance"));
        }

        private static void renew(Field instance) throws ReflectiveOperationException {
            java.lang.reflect.Constructor<?> constructor = instance.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }

        private static Field field(String className, String name) throws ReflectiveOperationException {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }
}

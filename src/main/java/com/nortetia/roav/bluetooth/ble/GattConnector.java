/*
 * Opens a GATT client connection to a BLE device. With autoConnect off, or on API 24 and later, it
 * calls the public connectGatt, asking for LE transport from API 23. Below API 24 with autoConnect
 * on, it takes a different path. It reaches the adapter's hidden manager and gatt objects by
 * reflection, builds a BluetoothGatt through its private constructor, sets its mAutoConnect field
 * and calls its hidden connect. A missing object or any reflection exception sends it back to the
 * public connectGatt with autoConnect true.
 */
package com.nortetia.roav.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GattConnector {
    private final Context context;

    public GattConnector(Context context) {
        this.context = context;
    }

    /**
     * The four-argument overload with a transport exists only from API 23, so older versions use
     * the three-argument form and let the system choose the transport.
     */
    private BluetoothGatt connectGatt(BluetoothGattCallback callback, BluetoothDevice dev, boolean autoConnect) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M //use transport LE from API version M on
                ? dev.connectGatt(this.context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE)
                : dev.connectGatt(this.context, autoConnect, callback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private BluetoothGatt connectGattReflect(Object bluetoothGatt, BluetoothDevice dev) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Uses the first declared constructor and chooses arguments by its parameter count. Four
        // parameters means it also takes a transport, which is passed as LE; otherwise the
        // three-argument form is used.
        Constructor con = BluetoothGatt.class.getDeclaredConstructors()[0];
        con.setAccessible(true);
        if (con.getParameterTypes().length == 4) {
            return (BluetoothGatt) con.newInstance(this.context, bluetoothGatt, dev, BluetoothDevice.TRANSPORT_LE);
        } else {
            return (BluetoothGatt) con.newInstance(this.context, bluetoothGatt, dev);
        }
    }

    /**
     * Returns null when the device has no Bluetooth adapter. The null passes through
     * reflectBluetoothGatt and makes connect fall back to the public call.
     */
    private Object reflectBluetoothManager() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : findMethod(adapter.getClass(), "getBluetoothManager").invoke(adapter);
    }

    private Object reflectBluetoothGatt(Object bluetoothManager) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return bluetoothManager == null ? null : findMethod(bluetoothManager.getClass(), "getBluetoothGatt").invoke(bluetoothManager);
    }

    /**
     * Finds only no-argument methods declared directly on the class, not inherited ones; a missing
     * method throws NoSuchMethodException, which connect catches.
     */
    private Method findMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        Method m = clazz.getDeclaredMethod(name);
        m.setAccessible(true);
        return m;
    }

    /**
     * Writes the private field directly because the reflective path has no public way to pass the
     * autoConnect flag.
     */
    private void setAutoConnect(BluetoothGatt gatt, boolean autoConnect) throws IllegalAccessException, NoSuchFieldException {
        Field f = gatt.getClass().getDeclaredField("mAutoConnect");
        f.setAccessible(true);
        f.setBoolean(gatt, autoConnect);
    }

    /**
     * The field must be set before the hidden connect runs so that it uses the requested
     * autoConnect. The return value is whatever that method reports.
     */
    private boolean connectReflect(BluetoothGatt gatt, BluetoothGattCallback callback, boolean autoConnect) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        setAutoConnect(gatt, autoConnect);
        Method method = gatt.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
        method.setAccessible(true);
        return (boolean) method.invoke(gatt, true, callback);
    }

    public BluetoothGatt connect(BluetoothDevice dev, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = null;
        // A null device gives a null result without touching Bluetooth.
        if (dev == null) {
            return null;
        } else {
            // Only this combination takes the reflective path; every other case goes straight to
            // the public call with the caller's flag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && autoConnect) {
                try {
                    //Делаю хак через рефлексию.
                    Object bluetoothManager = reflectBluetoothManager();
                    Object bluetoothGatt = reflectBluetoothGatt(bluetoothManager);
                    // Either lookup yields null when the adapter or the manager is absent.
                    if (bluetoothGatt == null) {
                        gatt = connectGatt(callback, dev, true);
                    } else {
                        gatt = connectGattReflect(bluetoothGatt, dev);
                        if (gatt == null) {
                            gatt = connectGatt(callback, dev, true);
                        } else {
                            boolean connect = connectReflect(gatt, callback, true);
                            // If the hidden connect reports false, the instance is closed before
                            // being returned.
                            if (!connect) {
                                gatt.close();
                            }
                        }
                    }
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
                    // Any reflection exception ends in the public call with autoConnect true, so
                    // the flag the caller asked for is still requested.
                    gatt = connectGatt(callback, dev, true);
                }
            } else {
                gatt = connectGatt(callback, dev, autoConnect);
            }
        }
        return gatt;
    }
}

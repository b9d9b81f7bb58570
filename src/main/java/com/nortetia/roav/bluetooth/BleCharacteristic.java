/*
 * Wraps one GATT characteristic of the device at address. Outgoing strings and byte arrays become
 * Message objects, must pass every PacketFilter, and are queued on the shared WriteQueue under
 * that address. onGattChanged stores the current gatt and characteristic and hands them to the
 * queue. When both are set, it also puts a descriptor message at the head of the queue. Incoming
 * notifications that match the stored service and characteristic UUIDs reach each listener in the
 * forms it accepts. Many public methods are aliases forwarding to these paths.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.nortetia.roav.bluetooth.queue.BleLogger;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;
import com.nortetia.roav.bluetooth.queue.Callback;
import com.nortetia.roav.bluetooth.queue.IntegerCallback;
import com.nortetia.roav.bluetooth.queue.Message;
import com.nortetia.roav.bluetooth.queue.StringCallback;
import com.nortetia.roav.bluetooth.queue.WriteQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BleCharacteristic {
    /**
     * Standard Client Characteristic Configuration descriptor UUID (0x2902) from the Bluetooth
     * specification.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private WriteQueue sink;
    private String address;
    /**
     * Additions skip duplicates. Adding, removing and delivery all lock this object, so the list
     * does not change mid-delivery.
     */
    private List<Callback> listeners;

    /**
     * Checked in order for every outgoing message; an empty list lets everything through.
     */
    private List<PacketFilter> filters;

    public BleCharacteristic(String address, WriteQueue sink) {
        this.address = address;
        this.sink = sink;
        this.listeners = new ArrayList();
        this.filters = new ArrayList();
    }

    private void dispatch(Message message) {
        boolean accept = true;
        for (BleCharacteristic.PacketFilter filter : filters) {
            // Once one filter rejects, && skips the remaining filters, so later filters are not
            // called for that message.
            accept = accept && filter.accept(message);
        }
        if (accept) {
            sink.enqueue(address, message);
        }
    }

    public int getPendingCount() {
        // Reports 0 without a queue, otherwise the queue's count for this address.
        return sink == null ? 0 : sink.size(address);
    }

    public int getState() {
        return getPendingCount();
    }

    public void onGattChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleLogger.debug("onGattChanged" + this.address + " mgatt:" + (this.gatt == null) + "mCharacteristic" + (this.characteristic == null));
        this.gatt = gatt;
        this.characteristic = characteristic;
        sink.updateGatt(gatt, characteristic);
        //write CCC desc to enable data from ble device
        if (gatt != null && characteristic != null) {
            // enqueueFirst puts this ahead of writes already queued for this address.
            sink.enqueueFirst(address, new Message(3, BleCharacteristic.clientConfigUuid));
        }
    }

    public synchronized void addListener(ByteArrayCallback cb) {
        if (!listeners.contains(cb)) {
            listeners.add(cb);
        }
    }

    public synchronized void removeListener(Callback cb) {
        listeners.remove(cb);
    }

    public void addCallback(ByteArrayCallback cb) {
        addListener(cb);
    }

    public void addNotifyCallback(ByteArrayCallback cb) {
        addListener(cb);
    }

    public void removeCallback(Callback cb) {
        removeListener(cb);
    }

    public void removeNotifyCallback(Callback cb) {
        removeListener(cb);
    }

    public void write(String string) {
        writeString(string);
    }

    public void write(byte[] data) {
        writeBytes(data);
    }

    public void updateGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onGattChanged(gatt, characteristic);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicReceived(gatt, characteristic);
    }

    public void writeString(String string) {
        dispatch(new Message(0, string));
    }

    public synchronized void writeBytes(byte[] data) {
        dispatch(new Message(2, data));
    }

    public synchronized void onCharacteristicReceived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != null && characteristic != null) {
            BleLogger.debug("[ble] receive: " + new String(characteristic.getValue()));
            BleLogger.info("[ble] receive mCharacteristic" + (this.characteristic == null));
            //check service and characteristic uuid
            if (characteristic.getService().getUuid().toString().equals(this.characteristic.getService().getUuid().toString()) &&
                    characteristic.getUuid().toString().equals(this.characteristic.getUuid().toString())) {

                // A listener implementing several callback types receives the value once per type.
                // FORMAT_UINT8 at offset 0 reads only the first byte, unsigned, so a value
                // starting 0xFF arrives as 255.
                for (Callback listener : listeners) {
                    if (listener instanceof StringCallback) {
                        listener.accept(characteristic.getStringValue(0));
                    }
                    if (listener instanceof IntegerCallback) {
                        listener.accept(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    }
                    if (listener instanceof ByteArrayCallback) {
                        listener.accept(characteristic.getValue());
                    }
                }
                //update characteristic, gatt if received
                this.gatt = gatt;
                this.characteristic = characteristic;
            }
        }
    }

    public interface PacketFilter {
        boolean accept(Message message);
    }
}

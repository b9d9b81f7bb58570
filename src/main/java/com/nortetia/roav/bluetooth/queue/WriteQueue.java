/*
 * Serializes GATT writes across characteristics: each uuid string has its own deque of Messages,
 * but only one write is in flight at a time, gated by sendAllowed. enqueue and enqueueFirst add a
 * message and try sendNext, which picks the oldest head message by timestamp among the queues
 * whose characteristic is known, removes it and hands it to writeMessage, which closes the gate.
 * The owner must call resume when the write callback arrives, which reopens the gate and sends the
 * next message. updateGatt supplies the connection and the characteristics; with a null gatt
 * nothing is sent.
 */
package com.nortetia.roav.bluetooth.queue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class WriteQueue {
    
    /**
     * This is false while a write is in flight, and true at first.
     */
    private boolean sendAllowed = true;

    /**
     * A key must equal characteristic.getUuid().toString(), which is lowercase, to match an entry
     * in the characteristics map.
     */
    private Map<String, Deque<Message>> queues = new HashMap<>();

    private BluetoothGatt gatt;
    private Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Type 1 writes one UINT8 byte at offset 0, type 0 a string, type 2 raw bytes, and type 3
     * enables notifications through the descriptor whose UUID is the payload.
     */
    private void writeMessage(BluetoothGattCharacteristic characteristic, Message msg) {
        switch (msg.type) {
            case 1:
                characteristic.setValue((Integer) msg.payload, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                BleLogger.debug("[ble] send: int" + msg+"uid:" + characteristic.getUuid());
                break;
            case 0:
                characteristic.setValue((String) msg.payload);
                BleLogger.debug("[ble] send string : " + msg+"uid:"+characteristic.getUuid());
                break;
            case 2:
                characteristic.setValue((byte[]) msg.payload);
                BleLogger.debug("[ble] send: bytes" + msg+"uid:" + characteristic.getUuid());
                break;
            case 3: {
                // Notifications are enabled locally before the descriptor is written, and that
                // write is issued inline rather than posted to the main thread.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor((UUID) msg.payload);
                if (descriptor == null) {
                    BleLogger.debug("[ble] send descriptor is null " + characteristic.getUuid());
                    // A missing descriptor skips this message and moves on to the next.
                    resume();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // A rejected write gets no callback either, so the queue is released here too.
                if (!gatt.writeDescriptor(descriptor)) {
                    resume();
                    return;
                }
                // The gate closes only after the descriptor write was accepted.
                sendAllowed = false;
                BleLogger.debug("[ble] send: notify" + characteristic.getUuid());
                return;
            }
            default:
                BleLogger.debug("[ble] send: notify not the type");
                break;
        }
        // Cleared before posting. From a background thread the actual write runs later on the
        // main looper; a write that is not issued gets no callback, so it releases the queue.
        sendAllowed = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
                    resume();
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            runnable.run();
        }else{
            handler.post(runnable);
        }
    }

    /**
     * Callers hold the lock. An example: with queue A's head at timestamp 5 and queue B's at 3,
     * B's message is sent; queues with no known characteristic are skipped, and their messages
     * wait.
     */
    private void sendNext() {
        BleLogger.debug("nextDataSendOrWait rfs" + sendAllowed + "mGatt:" + (gatt == null) + "mdsq" + queues.isEmpty() + "mgc" + characteristics.isEmpty());
        if (sendAllowed && gatt != null && !queues.isEmpty() && !characteristics.isEmpty()) {
            // pick the oldest head message among queues whose characteristic is known
            Message data2Sent = null;
            BluetoothGattCharacteristic targetCharacteristic = null;
            for (String uuid : queues.keySet()) {
                if (characteristics.containsKey(uuid)) {
                    BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
                    if (characteristic != null) {
                        Message value = queues.get(uuid).peekFirst();
                        if (value != null){
                            if (data2Sent == null) {
                                data2Sent = value;
                                targetCharacteristic = characteristic;
                            } else {
                                // On a tie, the message found first in HashMap iteration order is
                                // kept.
                                if (value.timestamp < data2Sent.timestamp) {
                                    data2Sent = value;
                                    targetCharacteristic = characteristic;
                                }
                            }
                        }
                    }
                }
            }
            BleLogger.debug("data2Sent" + data2Sent);
            if (data2Sent != null) {
                for (String queueUuid : queues.keySet()) {
                    Deque<Message> messages = queues.get(queueUuid);
                    // The identity comparison finds the queue whose head was chosen, so only that
                    // message is removed.
                    if (data2Sent == messages.peekFirst()) {
                        messages.removeFirst();
                        break;
                    }
                }
                writeMessage(targetCharacteristic, data2Sent);
            }
        }
    }

    /**
     * An unknown uuid reports 0.
     */
    public synchronized int size(String uuid) {
        if (queues == null) {
            return 0;
        } else {
            Deque<Message> queue = queues.get(uuid);
            if (queue == null) {
                return 0;
            } else {
                return queue.size();
            }
        }
    }

    /**
     * Called after each write callback and whenever a message is skipped or rejected.
     */
    public synchronized void resume() {
        BleLogger.debug("nextDataSendForce");
        sendAllowed = true;
        sendNext();
    }

    /**
     * A null gatt forgets every characteristic, so nothing is sent until they are rebound; a null
     * characteristic with a live gatt only replaces the gatt. Nothing is sent from here.
     */
    public synchronized void updateGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleLogger.debug("updateGatt " + (gatt == null) + "characteristic" + (characteristic == null));
        this.gatt = gatt;
        if (this.gatt == null) {
            characteristics.clear();
        } else {
            if (characteristic != null) {
                this.characteristics.put(characteristic.getUuid().toString(), characteristic);
            }
        }
    }

    /**
     * Creates the deque on first use and sends at once if no write is in flight.
     */
    public synchronized void enqueue(String uuid, Message msg) {
        BleLogger.debug("enqueue :" + msg);
        if (!queues.containsKey(uuid)) {
            queues.put(uuid, new ArrayDeque<Message>());
        }
        queues.get(uuid).add(msg);
        sendNext();
    }

    /**
     * Only reopens the gate; it sends nothing and does not take the lock.
     */
    public void unlock() {
        sendAllowed = true;
    }

    /**
     * The message moves ahead only within its own queue; across queues the oldest timestamp still
     * wins.
     */
    public synchronized void enqueueFirst(String uuid, Message msg) {
        BleLogger.debug("insertFirst :" + msg);
        if (!queues.containsKey(uuid)) {
            queues.put(uuid, new ArrayDeque<Message>());
        }
        queues.get(uuid).addFirst(msg);
        sendNext();
    }

    /**
     * Empties every deque but keeps the keys, the characteristics and the gate state.
     */
    public synchronized void clear() {
        for (Map.Entry<String, Deque<Message>> entry : queues.entrySet()) {
            Queue<Message> queue = entry.getValue();
            if (queue != null) {
                queue.clear();
            }
        }
    }
}

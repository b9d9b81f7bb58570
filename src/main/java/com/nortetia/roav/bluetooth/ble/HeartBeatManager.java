/*
 * Runs a once-per-second heartbeat over two GATT characteristics named by the primary BLE config.
 * start tears down any earlier scheduler and listener, looks up the sender and receiver, and
 * schedules a HeartBeatTask. Any data arriving on the receiver resets missedBeats to zero. The
 * counters are package-visible fields shared with HeartBeatTask, which uses runOnMain to move each
 * tick onto the main thread.
 */
package com.nortetia.roav.bluetooth.ble;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.queue.BleLogger;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class HeartBeatManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final BleManager bleManager = BleManager.getInstance();
    final BleConfig config = bleManager.getConfig().getPrimaryConfig();
    //心跳发生器
    private Runnable beatTask;
    //心跳接收，发射器

    BleCharacteristic sender;
    private BleCharacteristic receiver;
    private ScheduledExecutorService scheduler;
    int missedBeats;
    int beatCount;
    private ByteArrayCallback dataListener;

    //开启循环检测器
    void start() { //start
        BleLogger.debug("startHeartBeat");
        if (scheduler != null) {
            stop();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Detaches the old listener before the references are replaced, so repeated start calls do
        // not stack listeners on a receiver.
        if (receiver != null && dataListener != null) {
            receiver.removeCallback(dataListener);
        }
        sender = bleManager.getGattClient(config.getServiceUuid(),
                config.getCharacteristicUuid());
        receiver = bleManager.getGattClient(config.getReadUuid(),
                config.getWriteUuid());
        // If either characteristic is missing, no ticks are scheduled, although the new scheduler
        // is still created.
        if (sender != null && receiver != null) {
            dataListener = new ByteArrayCallback() {
                @Override
                public void accept(byte[] data) {
                    BleLogger.debug("heatBeat receive");
                    missedBeats = 0;
                }
            };
            beatCount = 0;
            receiver.addCallback(dataListener);
            missedBeats = 0;
            beatTask = new HeartBeatTask(this);
            // The first tick comes one second after start, then one every second.
            scheduler.scheduleAtFixedRate(beatTask, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    void runOnMain(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //停止检测线程
    void stop() {
        BleLogger.debug("stopHeartBeat");
        // Stops future ticks but leaves the field set, so the next start calls stop again. A tick
        // already posted to the main handler still runs.
        if (scheduler != null)
            try {
                scheduler.shutdownNow();
            } catch (Exception e) {
                BleLogger.debug("stopHeartBeat " + e);
            }
    }
}

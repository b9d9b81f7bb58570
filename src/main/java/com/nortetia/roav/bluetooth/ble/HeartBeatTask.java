/*
 * Each scheduled run hops to the main thread and calls beat, which sends the payload every fifth
 * tick and counts ticks with no reply. With no replies at all, ticks 1 and 6 send the payload and
 * tick 6 raises missedBeats to 6. Tick 7, about seven seconds after start, then reports a
 * disconnect and stops the heartbeat.
 */
package com.nortetia.roav.bluetooth.ble;

import com.nortetia.roav.bluetooth.queue.BleLogger;

class HeartBeatTask implements Runnable {
    final HeartBeatManager heartBeatManager;

    HeartBeatTask(HeartBeatManager outer) {
        heartBeatManager = outer;
    }

    //在指定时间内判断所有连接是否都是活跃的
    private void beat() {
        BleLogger.debug("hearBeatTime:" + heartBeatManager.beatCount + "count"
                + heartBeatManager.missedBeats);
        if (heartBeatManager.missedBeats >= 6) {
            heartBeatManager.bleManager.detectDisconnect();
            heartBeatManager.stop();
        } else {
            if (heartBeatManager.beatCount % 5 == 0) {
                heartBeatManager.sender.write(heartBeatManager.config.getPayload());
                BleLogger.debug("send heart Bytes ");
            }
            heartBeatManager.beatCount++;
            heartBeatManager.missedBeats++;
        }
    }

    final void tick() {
        beat();
    }

    @Override
    public void run() {
        heartBeatManager.runOnMain(HeartBeatRunnable.create(this));
    }
}

/*
 * Wraps a HeartBeatTask so that running it calls the task's tick; HeartBeatTask posts it to do its
 * beat on the main thread.
 */
package com.nortetia.roav.bluetooth.ble;

final class HeartBeatRunnable implements Runnable {
    private final HeartBeatTask task;

    private HeartBeatRunnable(HeartBeatTask task) {
        this.task = task;
    }

    public static Runnable create(HeartBeatTask task) {
        return new HeartBeatRunnable(task);
    }

    @Override
    public void run() {
        task.tick();
    }
}

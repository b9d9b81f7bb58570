/*
 * Wraps a BleStateTask in a plain Runnable whose run calls the task's execute, so the task can be
 * posted or scheduled.
 */
package com.nortetia.roav.bluetooth.ble;

final class BleStateRunnable implements Runnable {
    private final BleStateTask owner;

    private BleStateRunnable(BleStateTask owner) {
        this.owner = owner;
    }

    public static Runnable create(BleStateTask task) {
        return new BleStateRunnable(task);
    }

    @Override
    public void run() {
        owner.execute();
    }
}

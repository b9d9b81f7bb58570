/*
 * Wraps a ServiceStateTask in a Runnable whose run calls the task's execute, so it can be passed
 * to anything that accepts a Runnable.
 */
package com.nortetia.roav.bluetooth.ble;

final class ServiceStateRunnable implements Runnable {
    private final ServiceStateTask task;

    private ServiceStateRunnable(ServiceStateTask task) {
        this.task = task;
    }

    public static Runnable create(ServiceStateTask task) {
        return new ServiceStateRunnable(task);
    }

    @Override
    public void run() {
        task.execute();
    }
}

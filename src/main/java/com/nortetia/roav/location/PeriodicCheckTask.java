/*
 * A Runnable for queueing a call to onPeriodicCheck. create returns a new instance on each call,
 * so code that wants to cancel a queued check must keep the reference it posted.
 */
package com.nortetia.roav.location;

/**
 * Calls onPeriodicCheck on the service and keeps a strong reference to it while queued.
 */
final class PeriodicCheckTask implements Runnable {
    private final MultiLocationService service;

    public static Runnable create(MultiLocationService service) {
        return new PeriodicCheckTask(service);
    }

    private PeriodicCheckTask(MultiLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.onPeriodicCheck();
    }
}

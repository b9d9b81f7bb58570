/*
 * A Runnable for queueing a call to restartRequest. create returns a new instance on each call, so
 * code that wants to cancel a queued restart must keep the reference it posted.
 */
package com.nortetia.roav.location;

/**
 * Calls restartRequest on the service and keeps a strong reference to it while queued.
 */
final class RestartRequestTask implements Runnable {
    private final MultiLocationService service;

    public static Runnable create(MultiLocationService service) {
        return new RestartRequestTask(service);
    }

    private RestartRequestTask(MultiLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.restartRequest();
    }
}

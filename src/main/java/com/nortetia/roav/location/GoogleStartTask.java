/*
 * Runnable that calls requestUpdates on the given engine, so the engine can post the request to
 * its handler's thread.
 */
package com.nortetia.roav.location;

final class GoogleStartTask implements Runnable {

    private final GoogleLocationEngine engine;

    private GoogleStartTask(GoogleLocationEngine engine) {
        this.engine = engine;
    }

    public static Runnable create(GoogleLocationEngine engine) {
        return new GoogleStartTask(engine);
    }

    @Override
    public void run() {
        engine.requestUpdates();
    }
}

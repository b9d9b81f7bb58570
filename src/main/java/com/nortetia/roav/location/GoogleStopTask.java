/*
 * Runnable that calls stopUpdates on the given engine, letting the engine remove its fused updates
 * on its handler's thread.
 */
package com.nortetia.roav.location;

final class GoogleStopTask implements Runnable {

    private final GoogleLocationEngine engine;

    private GoogleStopTask(GoogleLocationEngine engine) {
        this.engine = engine;
    }

    public static Runnable create(GoogleLocationEngine engine) {
        return new GoogleStopTask(engine);
    }

    @Override
    public void run() {
        engine.stopUpdates();
    }
}

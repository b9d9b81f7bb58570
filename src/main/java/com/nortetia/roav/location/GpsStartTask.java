/*
 * Runnable that carries a GPS engine and the LocationManager fetched in start, and calls
 * requestUpdates with that manager when the handler runs it, on the handler's thread.
 */
package com.nortetia.roav.location;

import android.location.LocationManager;

final class GpsStartTask implements Runnable {

    private final GpsLocationEngine engine;
    private final LocationManager manager;

    private GpsStartTask(GpsLocationEngine engine, LocationManager manager) {
        this.engine = engine;
        this.manager = manager;
    }

    public static Runnable create(GpsLocationEngine engine, LocationManager manager) {
        return new GpsStartTask(engine, manager);
    }

    @Override
    public void run() {
        engine.requestUpdates(manager);
    }
}

/*
 * Runnable that holds a GPS engine and the LocationManager fetched in stop, and calls stopUpdates
 * with it when the handler runs it.
 */
package com.nortetia.roav.location;

import android.location.LocationManager;

final class GpsStopTask implements Runnable {

    private final GpsLocationEngine engine;
    private final LocationManager manager;

    private GpsStopTask(GpsLocationEngine engine, LocationManager manager) {
        this.engine = engine;
        this.manager = manager;
    }

    public static Runnable create(GpsLocationEngine engine, LocationManager manager) {
        return new GpsStopTask(engine, manager);
    }

    @Override
    public void run() {
        engine.stopUpdates(manager);
    }
}

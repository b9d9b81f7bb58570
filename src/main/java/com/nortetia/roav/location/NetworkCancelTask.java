/*
 * Runnable that removes the engine's network listener from the given LocationManager when run, so
 * cancelNetworkRequest can post removal onto the engine's handler thread instead of doing it
 * directly.
 */
package com.nortetia.roav.location;

import android.location.LocationManager;

final class NetworkCancelTask implements Runnable {
    private final NetworkLocationEngine engine;
    private final LocationManager locationManager;

    public static Runnable create(NetworkLocationEngine engine, LocationManager locationManager) {
        return new NetworkCancelTask(engine, locationManager);
    }

    private NetworkCancelTask(NetworkLocationEngine engine, LocationManager locationManager) {
        this.engine = engine;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        engine.removeNetworkUpdates(locationManager);
    }
}

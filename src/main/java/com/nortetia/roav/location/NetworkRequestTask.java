/*
 * Runnable that registers the engine's network listener with the given LocationManager when run,
 * letting startNetworkRequest perform registration on the engine's handler thread rather than the
 * calling thread.
 */
package com.nortetia.roav.location;

import android.location.LocationManager;

final class NetworkRequestTask implements Runnable {
    private final NetworkLocationEngine engine;
    private final LocationManager locationManager;

    public static Runnable create(NetworkLocationEngine engine, LocationManager locationManager) {
        return new NetworkRequestTask(engine, locationManager);
    }

    private NetworkRequestTask(NetworkLocationEngine engine, LocationManager locationManager) {
        this.engine = engine;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        engine.requestNetworkUpdates(locationManager);
    }

}

/*
 * Registers and removes a network-provider listener that forwards every fix to a LocationCallback.
 * setRequestConfig supplies interval and minimum distance and must run before the task posted by
 * startNetworkRequest executes, since that task reads those fields; until then both are 0.
 * Registration and removal are posted to the shared Handler, so they run in its queue order and
 * listener callbacks arrive on its looper.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;

class NetworkLocationEngine {
    private static final String TAG = Logger.TAG + "networkEngine";
    private final Context context;
    private final LocationCallback locationCallback;
    private final Handler handler;
    private boolean networkRequested;

    private long intervalMs;
    private int minDistance;

    private LocationRequest2 requestConfig;
    private long lastUpdateTime;

    NetworkLocationEngine(Context context, LocationCallback locationCallback, Handler handler) {
        this.context = context;
        this.locationCallback = locationCallback;
        this.handler = handler;
    }

    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.log(TAG, "network onLocationChanged" + location);
            // elapsedRealtime keeps this timestamp independent of wall-clock changes; every fix is
            // forwarded with no age or accuracy filtering.
            lastUpdateTime = SystemClock.elapsedRealtime();
            locationCallback.onLocation(location);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log(TAG, "network onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log(TAG, "network onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log(TAG, "network onProviderDisabled");
        }
    };

    void removeNetworkUpdates(LocationManager locationManager) {
        locationManager.removeUpdates(networkListener);
    }

    /**
     * Runs from NetworkRequestTask on the handler thread; this overload without a Looper argument
     * needs a Looper on the calling thread and delivers callbacks there.
     */
    final void requestNetworkUpdates(LocationManager locationManager) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                intervalMs, minDistance, networkListener);
    }

    /**
     * No permission check happens here, so a missing permission surfaces as a SecurityException
     * from the posted task.
     */
    @SuppressLint("MissingPermission")
    public void startNetworkRequest() {
        Logger.log(TAG, "startNetWorkRequest isNetworkRequest" + networkRequested);
        // The flag is set even when no network provider exists and nothing gets posted.
        networkRequested = true;
        lastUpdateTime = SystemClock.elapsedRealtime();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> providers = locationManager.getAllProviders();
            if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                handler.post(NetworkRequestTask.create(this, locationManager));
            }
        }
    }

    public void setRequestConfig(LocationRequest2 requestConfig) {
        this.requestConfig = requestConfig;
        intervalMs = requestConfig.getInterval();
        minDistance = requestConfig.getMinDistance();
    }

    public void cancelNetworkRequest() {
        // Acts only while networkRequested is true, so repeated cancels post at most one removal
        // per start.
        if (networkRequested) {
            Logger.log(TAG, "cancelNetWorkRequest startNetWorkRequest" + networkRequested);
            networkRequested = false;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                List<String> providers = locationManager.getAllProviders();
                if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    handler.post(NetworkCancelTask.create(this, locationManager));
                }
            }
        }
    }
}

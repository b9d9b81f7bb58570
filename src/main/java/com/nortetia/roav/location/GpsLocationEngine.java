/*
 * Requests updates from the platform GPS provider and forwards each fix to the LocationCallback,
 * recording when it arrived for timeout checks. applyConfig sets minTime and minDistance, which
 * requestUpdates reads, so it must run before start. start and stop post GpsStartTask and
 * GpsStopTask to the handler, and isRunning keeps repeated calls from posting twice.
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

class GpsLocationEngine {
    private static final String TAG = "RoavLocationGPSEngine";
    Context context;
    LocationCallback callback;
    private final Handler handler;
    /**
     * elapsedRealtime of the last fix or of the last start(); read by the service's timeout check.
     */
    private long lastFixTime;
    private long minTime;
    private int minDistance;
    private LocationRequest2 requestConfig;

    private boolean isRunning = false;


    GpsLocationEngine(Context context, LocationCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.log(TAG, "gps onLocationChanged " + location);
            lastFixTime = SystemClock.elapsedRealtime();
            callback.onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log(TAG, "gps onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log(TAG, "gps onProviderEnabled ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log(TAG, "onProviderDisabled ");
        }
    };

    void stopUpdates(LocationManager manager) {
        manager.removeUpdates(listener);
    }

    final void requestUpdates(LocationManager manager) {
        // Runs on the handler's thread; this overload needs a Looper thread and delivers fixes to
        // the listener there.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        Logger.log(TAG, "startGPSRequest isGPSRequest" + isRunning);
        if (isRunning) {
            return;
        }
        // Resets the timeout window so the first fix is measured from this call.
        lastFixTime = SystemClock.elapsedRealtime();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // isRunning stays false here, so a later start() tries again.
            return;
        }
        handler.post(GpsStartTask.create(this, locationManager));
        isRunning = true;
    }

    public void applyConfig(LocationRequest2 requestConfig) {
        // Takes effect at the next start(); a request already posted keeps its values.
        this.requestConfig = requestConfig;
        minTime = requestConfig.getInterval();
        minDistance = requestConfig.getSmallestDisplacement();
    }

    public void stop() {
        Logger.log(TAG, "cancelGPSRequest:" + isRunning);
        if (isRunning) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // The removal runs on the same handler as the request, after any start task still
            // queued.
            handler.post(GpsStopTask.create(this, locationManager));
            isRunning = false;
        }
    }

    public long getLastFixTime() {
        return lastFixTime;
    }
}

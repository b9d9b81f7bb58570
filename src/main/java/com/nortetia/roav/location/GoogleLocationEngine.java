/*
 * Requests fused location updates through a GoogleApiClient and forwards each fix to the
 * LocationCallback, stamping its time for timeout checks. applyConfig must run before start,
 * because start copies interval and displacement into the LocationRequest. When needed, start
 * builds or connects the client; otherwise it posts GoogleStartTask to the handler, and stop posts
 * GoogleStopTask while the client is connected. The isRunning flag lets onConnected resume a start
 * that arrived before the connection.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

class GoogleLocationEngine {
    private static final String TAG = "RoavLocationGoogleEngine";
    Context context;
    LocationCallback callback;
    private final Handler handler;
    private GoogleApiClient client;
    private LocationRequest locationRequest;
    /**
     * elapsedRealtime of the last fix or of the last start(); read by the service's timeout check.
     */
    private long lastFixTime;
    /**
     * Copied from the config; zero until applyConfig runs.
     */
    private long interval;
    private int displacement;
    /**
     * True from start() until stop(), including while the client is still connecting.
     */
    private boolean isRunning;
    private LocationRequest2 requestConfig;

    GoogleLocationEngine(Context context, LocationCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        buildClient();

    }


    private void buildClient() {
        // Without Play services no client is made, so client stays null and start() retries later.
        if (LocationWrapper.isGooglePlayServicesAvailable(context)) {
            Logger.log(TAG, "buildGoogleLocationClient");
            client = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
            // connect() is asynchronous; onConnected reports success.
            client.connect();
        }
    }

    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Logger.log(TAG, "onConnected");
            // A start() that ran before the connection left isRunning true without requesting
            // updates.
            if (isRunning) {
                // start() 在运行中会直接返回，先复位后补发定位请求
                isRunning = false;
                start();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.log(TAG, "onConnectionFailed");
        }
    };
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Logger.log(TAG, "onConnectionFailed");
        }
    };


    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.log(TAG, "on google LocationChanged " + location);
            // Refreshing this on every fix keeps the timeout check from firing while updates flow.
            lastFixTime = SystemClock.elapsedRealtime();
            callback.onLocation(location);
        }
    };

    final void stopUpdates() {
        // Called from GoogleStopTask on the handler's thread.
        LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener);
    }

    final void requestUpdates() {
        // Called from GoogleStartTask on the handler's thread; this overload delivers fixes on
        // that thread's Looper.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, locationListener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        // Starts the timeout window now, so a missing first fix counts from this call.
        lastFixTime = SystemClock.elapsedRealtime();
        // Without a connected client, isRunning stays true and onConnected completes the request
        // later; without a client at all it is cleared, so the next start() tries again.
        if (null == client) {
            buildClient();
            isRunning = null != client;
        } else if (!client.isConnected()) {
            client.connect();
        } else {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(interval);
            locationRequest.setFastestInterval(interval);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setSmallestDisplacement(displacement);//位移的最小距离
            // locationRequest is read later by requestUpdates on the handler thread.
            handler.post(GoogleStartTask.create(this));
        }
    }

    public void applyConfig(LocationRequest2 requestConfig) {
        // Takes effect at the next start(); a running request keeps its old values.
        this.requestConfig = requestConfig;
        interval = requestConfig.getInterval();
        displacement = requestConfig.getSmallestDisplacement();
    }

    public void stop() {
        Logger.log(TAG, "cancelGoogleRequest");
        if (isRunning) {
            isRunning = false;
            // When the client is not connected, only the flag is cleared and nothing is posted.
            if (null != locationRequest && null != client) {
                if (client.isConnected()) {
                    handler.post(GoogleStopTask.create(this));
                    return;
                }

            }
        }
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        if (null != client && client.isConnected()) {
            Location loc = LocationServices.FusedLocationApi.getLastLocation(client);
            // Filtered by LocationUtils.getValidLocation; null is returned when the client is
            // absent or not connected.
            return LocationUtils.getValidLocation(loc);
        }
        return null;
    }

    public long getLastFixTime() {
        return lastFixTime;
    }
}

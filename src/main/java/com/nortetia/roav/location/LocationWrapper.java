/*
 * Static entry point that turns caller requests into a LocationRequest2 and sends it to
 * MultiLocationService in an Intent whose start_action extra is 0 to start and 1 to cancel. The
 * request helpers funnel into requestLocationUpdates, which derives timeout and priority, then
 * startLocationService, which checks permission and validates before sending. getLastLocation
 * answers from a static cache filled by setLastLocation, then from the running service, then from
 * the system via LocationUtils.
 */
package com.nortetia.roav.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationWrapper {
    private static Location lastLocation;

    public static void requestLocationOnce(@NonNull Context context) {
        // Interval 1000 ms, minimum distance 0, onlyRefreshGps false; the timeout becomes the
        // 15000 ms floor.
        requestLocation(context, 1000L);
    }

    public static void requestLocation(@NonNull Context context, long intervalMills) {
        requestLocationWithFlag(context, intervalMills, false);
    }

    public static void requestLocationUpdates(Context context, long intervalMills
            , int minDistance, boolean onlyRefreshGps) {
        // Timeout is fifteen intervals with a 15000 ms floor: 500 ms gives 7500, raised to 15000;
        // 2000 ms gives 30000.
        long timeout = intervalMills * 15;
        if (timeout < 15000L) {
            timeout = 15000L;
        }
        // Priority is 1 whenever Play services are unavailable, regardless of onlyRefreshGps;
        // otherwise 2 if onlyRefreshGps, else 0.
        int priority = 0;
        if (!isGooglePlayServicesAvailable(context)) {
            priority = 1;
        } else {
            if (onlyRefreshGps) {
                priority = 2;
            }
        }
        startLocationService(context, new LocationRequest2.Builder().setInterval(intervalMills)
                .setTimeout(timeout).setMinDistance(minDistance).setPriority(priority).setTimeoutEnabled(true).build());
    }

    public static void requestLocationWithFlag(Context context, long intervalMills, boolean onlyRefreshGps) {
        requestLocationUpdates(context, intervalMills, 0, onlyRefreshGps);
    }

    public static void startLocationService(@NonNull Context context, LocationRequest2 locationRequest) {
        // A null context or request, or neither location permission, makes this return silently;
        // the interval and timeout checks below run only after these pass.
        if (context != null && locationRequest != null &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Priority 1 is forced again here so requests built directly by callers get it too
            // when Play services are missing; this changes the caller's request object.
            if (!isGooglePlayServicesAvailable(context)) {
                locationRequest.setPriority(1);
            }
            if (locationRequest.getInterval() <= 0) {
                throw new IllegalArgumentException("invalid location interval ");
            }
            if ((locationRequest.getTimeout() <= 0 && locationRequest.isTimeoutEnabled())) {
                throw new IllegalArgumentException("invalid location timeout ");
            }
            Intent intent = new Intent(context, MultiLocationService.class);
            intent.putExtra("start_action", 0);
            intent.putExtra("LOCATION_REQUEST_CONFIG", locationRequest);
            context.startService(intent);
        }
    }

    public static void setLastLocation(Location location) {
        LocationWrapper.lastLocation = location;
    }

    public static boolean isLocationEnabled(Context context) {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int errorcode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return errorcode == ConnectionResult.SUCCESS;
    }

    /**
     * 获取最近一次的定位结果<br>
     * 可能的返回结果:<br/>
     * 1. 回调监听的最新回调的定位;<br/>
     * 2. 定位服务中最新一次的定位;<br/>
     * 3. 用户手机中定位服务中最近的定位.
     *
     * @return 可能为null
     */
    public static Location getLastLocation(Context context) {
        Location location = null;
        do {
            if (context == null
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                location = null;
                break;
            }
            // The cached value is returned with no age check and stays until setLastLocation
            // replaces it.
            if (lastLocation != null) {
                location = lastLocation;
                break;
            }
            MultiLocationService service = MultiLocationService.getInstance();
            // Once a service instance exists its answer is returned even if null; the system
            // fallback runs only when there is no instance.
            if (service != null) {
                location = service.getLastKnownLocation();
                break;
            }

            location = LocationUtils.getBestLastKnownLocation(context);
        } while (false);
        return location;
    }

    public static void cancelLocationRequest(Context context) {
        // Sends the cancel action without a permission check; startService also creates the
        // service if it is not running.
        Logger.log("RoavLocationWrapper", "cancelLocationRequest");
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra("start_action", 1);
        context.startService(intent);
    }
}

/*
 * Static helpers for location fixes: great-circle distance between coordinates, choosing the newer
 * usable last-known fix from the system, and an optional coordinate offset.
 * getBestLastKnownLocation passes its pick through getValidLocation, which drops fixes five
 * minutes old or more and otherwise lets correctLocation rewrite the coordinates in place via
 * transformLatLng. accuracyThreshold and convertCoordinates are mutable statics shared by every
 * caller in the process.
 */
package com.nortetia.roav.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * 工具类
 *
 * @Description: 工具类
 */
public class LocationUtils {
    public static final String TAG = LocationUtils.class.getSimpleName();

    // 地球赤道半径
    private static final double EARTH_RADIUS = 6378137D;
    /**
     * 定位精度阈值(米)
     */
    public static float accuracyThreshold = 100;

    /**
     * While false, transformLatLng returns every point unchanged, so correctLocation and
     * getValidLocation leave coordinates as they were.
     */
    public static boolean convertCoordinates = false;

    private static double toRadians(double degree) {
        return degree * Math.PI / 180.0;
    }

    /**
     * 传入经纬度计算两点之间的距离<br>
     * Calculate distance by lat and lng
     */
    public static double calculateDistance(double lat1,
                                           double lng1, double lat2, double lng2) {
        // Haversine formula: a and b are the latitude and longitude differences in radians, s the
        // central angle, scaled by EARTH_RADIUS into metres. Example: (0,0) to (0,1) gives s ≈
        // 0.0174533, about 111319.49 m.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) +
                        Math.cos(radLat1) * Math.cos(radLat2)
                                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // 保留4位小数点
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * 传入经纬度计算两点之间的距离<br>
     * Calculate distance by lat and lng
     *
     * @param start 起始经纬度
     * @param end   目标经纬度
     */
    public static double distanceBetween(Location start, Location end) {
        // A null argument yields 0, which a caller cannot tell apart from two identical points.
        double distance = 0;
        if (start != null && end != null) {
            distance = LocationUtils.calculateDistance(start.getLatitude(),
                    start.getLongitude(), end.getLatitude(), end.getLongitude());
        }
        return distance;
    }

    public static Location getBestLastKnownLocation(@NonNull Context context) {
        Location location = null;
        // The do/while(false) only lets each exit break to the single return; it never loops.
        do {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                break;
            }
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                break;
            }

            Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            List<String> providers = lm.getAllProviders();
            // With a network provider, the fix with the later getTime wins and a tie goes to
            // network, since only a strictly older network fix selects GPS; if one side is null
            // the other is used.
            if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (gpsLocation == null) {
                    location = getValidLocation(networkLocation);
                    break;
                }

                if (networkLocation == null) {
                    location = getValidLocation(gpsLocation);
                    break;
                }

                if (networkLocation.getTime() < gpsLocation.getTime()) {
                    location = getValidLocation(gpsLocation);
                    break;
                }
                location = getValidLocation(networkLocation);
                break;
            } else {
                location = getValidLocation(gpsLocation);
                break;
            }
        } while (false);
        return location;
    }

    public static GeoPoint transformLatLng(double lat, double lon) {
        GeoPoint result;
        // Returned unchanged when conversion is off or the point is outside the box tested in
        // isOutOfChina; e.g. lat 40, lon 150 fails lon <= 137.8347 and comes back as given.
        if (!convertCoordinates) {
            result = new GeoPoint(lat, lon);
        } else if (isOutOfChina(lat, lon)) {
            result = new GeoPoint(lat, lon);
        } else {
            // offset applied only to coordinates inside China
            double dLat = transformLatitude(lon - 105.0, lat - 35.0);
            double dLon = transformLongitude(lon - 105.0, lat - 35.0);
            // The raw offsets, computed from lon - 105 and lat - 35, are converted to degrees with
            // factors that depend on the sine and cosine of the latitude, then added to the input.
            double radLat = lat / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - 0.006693421622965943 * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / (6335552.717000426 / (magic * sqrtMagic) * Math.PI);
            dLon = (dLon * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
            result = new GeoPoint(lat + dLat, lon + dLon);
        }
        return result;
    }

    public static boolean isAccurate(Location location) {
        // Null counts as inaccurate; an accuracy exactly equal to the threshold, 100 unless
        // changed, passes.
        return location != null && location.getAccuracy() <= accuracyThreshold;
    }

    public static Location getValidLocation(Location location) {
        if (location != null) {
            // Age is wall-clock time minus the fix's getTime; 300000 ms or more yields null, while
            // a fix stamped in the future has negative age and is kept.
            long time = System.currentTimeMillis() - location.getTime();
            if (time >= 300000L) {
                location = null;
            } else {
                // Mutates the caller's Location and returns that same object rather than a new
                // one.
                correctLocation(location);
            }
        }
        return location;
    }

    static boolean isOutOfChina(double lat, double lon) {
        Logger.log(TAG, "lat:" + lat + "lon:" + lon);
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    static double transformLatitude(double x, double y) {
        // Polynomial plus three sine series; the result is unscaled and transformLatLng converts
        // it to degrees.
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return result;
    }

    public static void correctLocation(Location location) {
        // Nothing marks the object as corrected, so a second call on the same Location shifts it
        // again while conversion is on.
        GeoPoint point = LocationUtils.transformLatLng(location.getLatitude(), location.getLongitude());
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
    }

    static double transformLongitude(double x, double y) {
        // Longitude counterpart with its own polynomial and sine series driven by x only, also
        // unscaled.
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return result;
    }
}

/*
 * Mutable latitude and longitude pair with public fields and no validation.
 */
package com.nortetia.roav.location;

public class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

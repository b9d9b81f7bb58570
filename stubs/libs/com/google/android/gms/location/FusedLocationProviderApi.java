// Stand-in for Google Play services' FusedLocationProviderApi (legacy GoogleApiClient style): Play
// services are absent, so no fused location is ever delivered.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * Never delivers an update, unlike the real provider.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }
}

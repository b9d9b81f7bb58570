// Stand-in for Google Play services' GoogleApiAvailability: Play services are absent here, so every
// check answers SERVICE_INVALID and the app uses its GPS/network location engines.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_INVALID;
    }
}

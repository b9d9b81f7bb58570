// Stand-in for Google Play services' GoogleApiAvailability: Play services count as present only on
// a phone that has their package (com.google.android.gms) installed, which a plain Robolectric phone
// has not; then every check answers SERVICE_INVALID and the app uses its GPS/network location engines.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Presence alone counts here; the real check also weighs version, signature and
            // enabled state.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_INVALID;
        }
    }
}

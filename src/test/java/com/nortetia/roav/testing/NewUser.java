/*
 * Sets up what a finished first run leaves behind through shadows and prefs alone. It then builds
 * HomeActivity and hands back its controller, so the caller can keep driving the activity's
 * lifecycle.
 */
package com.nortetia.roav.testing;

import android.app.Application;
import android.location.LocationManager;

import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Use: AppServer.start() in @BeforeClass, then NewUser.opensApp() and PairedCharger.pair(): a new
 * user, signed in, whose charger is set up (the permission screen's permissions granted, location
 * on, f4-app saved), opens the app; then the charger is plugged in and connects. The home screen
 * is built before the link is up because its first build is slow under Robolectric, and the link's
 * heartbeat (real seconds) would drop a link that waits that long.
 */
public final class NewUser {
    private NewUser() {
    }

    public static ActivityController<HomeActivity> opensApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.asNewUser();
        // Grants exactly the list the permission screen asks for, so the grant follows any change
        // to that list.
        shadowOf(app).grantPermissions(PermissionInitActivity.PERMISSIONS);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // These are the same keys and values PairedCharger.pair() writes, so its later call
        // rewrites identical prefs.
        SharedPrefs.getInstance(app, "f4-app").putBoolean("init_finish", true)
                .putString("remote_device_name", Charger.NAME).putString("remote_device_address", Charger.ADDRESS).commit();
        // setup() runs create through resume before returning, so the home screen is live while
        // the charger link is still down.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }
}

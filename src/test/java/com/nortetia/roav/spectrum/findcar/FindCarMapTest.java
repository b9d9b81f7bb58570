/*
 * Tests the find-car map on the home screen: markers for the user and the parked car, the map-type
 * toggle, the locate button, and the dialogs shown when location permission or providers are
 * missing. Setup goes through Parking, which resets the find-car singletons, signs in, pairs the
 * charger and feeds GPS fixes, so each test starts like a new app process. The map is taken from
 * the home screen's map fragment once its asynchronous callback has run.
 */
package com.nortetia.roav.spectrum.findcar;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F3: the find-car map. */
@RunWith(RobolectricTestRunner.class)
public class FindCarMapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    private static GoogleMap map(HomeActivity home) {
        // A lambda can only write to an effectively final local, so a one-slot array carries the
        // map out. Idling the main looper lets the callback run; if it has not run, null is
        // returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_google_map))
                .getMapAsync(ready -> map[0] = ready);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    @Test
    public void mapShowsCarAndUserAndCentresOnTheUser() throws Exception {
        // The car is parked at 40.7128, -74.006, then the user gets a fix 0.0009 degrees further
        // north at 20 m accuracy.
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        Parking.park(charger, 40.7128, -74.006);
        Parking.fix(40.7137, -74.006, 20);
        GoogleMap map = map(home);

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // The user marker comes first, at the fix moved by -0.0000001 in both latitude and
        // longitude. The car marker comes second, exactly at the parked spot.
        assertEquals(new LatLng(40.7137 - 0.0000001, -74.006 - 0.0000001), markers.get(0).getPosition());
        assertEquals(new LatLng(40.7128, -74.006), markers.get(1).getPosition());

        // Each tap of the map-type view switches between satellite and normal; idling after each
        // tap lets posted work finish before the next one.
        home.findViewById(R.id.map_type_change_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.map_type_change_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        ShadowLooper.idleMainLooper();

        // The locate button centres the camera on the user's fix, not on the car.
        home.findViewById(R.id.location_view).performClick();
        assertEquals(new LatLng(40.7137, -74.006), map.getCameraPosition().target);
    }

    @Test
    public void mapAsksForWhatItLacks() throws Exception {
        // Resetting the process and pairing without granting location makes the home screen ask
        // for fine and coarse location when it opens.
        Parking.newProcess();
        SignedIn.asNewUser();
        PairedCharger.pair();
        HomeActivity home = Parking.openHome();
        // First use: the system prompt; refused for good ("don't ask again"), the way to the settings.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MaterialDialog permission = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_permission_need), permission.getTitleView().getText().toString());

        // Now permission is granted but both providers are off, so opening home must show the
        // enable-location alert.
        Parking.pairedWithLocationOn();
        Parking.locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Parking.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Parking.openHome();
        assertEquals(app.getString(R.string.enable_location_to_find_car),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With GPS on but network still off, the alert changes to the high-accuracy one.
        Parking.locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Parking.openHome();
        assertEquals(app.getString(R.string.enable_high_accurate_location_to_find_car),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

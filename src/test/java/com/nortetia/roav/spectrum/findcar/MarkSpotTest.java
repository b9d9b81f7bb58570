/*
 * Tests marking the parking spot by hand. The home screen's map button opens the mark screen,
 * whose confirm button shows only when a Google Play services package is installed. Confirming
 * stores the map centre as the parked position, which the home screen then shows as a distance. A
 * second test checks that the mark screen's locate button asks for fine and coarse location once
 * permission is taken away, and shows the settings dialog after a permanent refusal. Both tests
 * start from Parking's new process, unplug the charger and let the 15 s locating time pass first.
 */
package com.nortetia.roav.spectrum.findcar;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.MapRecordLocationActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4: the parking spot marked by hand on the map. */
@RunWith(RobolectricTestRunner.class)
public class MarkSpotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /**
     * Clicks the home map button and builds the mark screen from the intent that click started,
     * then gives it one second of main-looper time. Each call takes its own started intent off the
     * queue, so calling it twice opens two separate screens.
     */
    private static MapRecordLocationActivity openMarkScreen(HomeActivity home) {
        home.findViewById(R.id.map_location).performClick();
        MapRecordLocationActivity screen = Robolectric.buildActivity(MapRecordLocationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    @Test
    public void confirmSavesTheMapCentreWhenPlayServicesArePresent() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        Parking.unplug(charger);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // A last-known GPS location is set; the assertions below expect the saved spot to equal
        // it.
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(48.8584);
        last.setLongitude(2.2945);
        last.setTime(System.currentTimeMillis());
        Parking.locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, last);

        // With no Play services package installed, the confirm button stays hidden.
        assertEquals(View.GONE, openMarkScreen(home).findViewById(R.id.btn_confirm).getVisibility());

        // Installing a package named com.google.android.gms in the shadow package manager is
        // enough for a newly opened mark screen to show confirm.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        MapRecordLocationActivity screen = openMarkScreen(home);
        // Confirm closes the screen and saves the spot in ParkingLocationStore, equal to the
        // last-known location within 1e-6 degrees.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
        LatLng spot = ParkingLocationStore.getInstance().getParkedLatLng();
        assertEquals(48.8584, spot.latitude, 1e-6);
        assertEquals(2.2945, spot.longitude, 1e-6);
        // Idling passes the change to the home screen, which must then show the distance panel.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.distance_content).getVisibility());
    }

    @Test
    public void locateAsksForTheLocationPermission() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        Parking.unplug(charger);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Permissions are denied only after parking, so the locating phase ran with them granted
        // and only the mark screen meets the denial.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MapRecordLocationActivity screen = openMarkScreen(home);

        // The locate button must request both location permissions together, fine first.
        screen.findViewById(R.id.location_view).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // Refused for good ("don't ask again"): the way to the settings.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MaterialDialog permission = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_permission_need), permission.getTitleView().getText().toString());
    }
}

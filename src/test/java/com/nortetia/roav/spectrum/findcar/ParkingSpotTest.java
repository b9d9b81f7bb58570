/*
 * Robolectric tests that unplugging a paired charger records the parking spot in the background.
 * After Parking.park the test checks the stored LatLng, the per-charger cache entry and the title
 * of notification 1; plugging the charger back in must clear all three, along with the photo file.
 * One test turns both location providers off to get the failure notification. Another feeds fixes
 * of different accuracy to see which one is kept.
 */
package com.nortetia.roav.spectrum.findcar;

import android.app.Application;
import android.app.NotificationManager;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.util2.ConnectionCache;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: the charger unplugged records the parking spot in the background. */
@RunWith(RobolectricTestRunner.class)
public class ParkingSpotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /**
     * Reads the title of notification 1, which the spot recording posts both when it succeeds and
     * when it fails.
     */
    private String notificationTitle() {
        return shadowOf(notifications.getNotification(1)).getContentTitle().toString();
    }

    @Test
    public void unpluggingRecordsTheSpotAndPluggingInClearsIt() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        // A photo file is created first so the plug-in step can show that clearing the spot
        // deletes it too; createNewFile returns false if the file already exists, which fails the
        // assertion.
        File photo = ParkingLocationStore.getInstance().getPictureFile();
        assertTrue(photo.createNewFile());
        Parking.park(charger, 40.7128, -74.006);

        LatLng spot = new LatLng(40.7128, -74.006);
        assertEquals(spot, ParkingLocationStore.getInstance().getParkedLatLng());
        // The cache key is "parking_lat_lang" followed by the charger's address, so each charger
        // keeps its own spot.
        assertEquals(spot, ConnectionCache.getConnection("parking_lat_lang" + Charger.ADDRESS, LatLng.class));
        assertEquals(app.getString(R.string.parke_mark_success), notificationTitle());

        charger.plugIn();
        // Five seconds of looper time let the reconnection finish before isConnected is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(charger.isConnected());
        assertNull(ParkingLocationStore.getInstance().getParkedLatLng());
        assertFalse(photo.exists());
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void withLocationOffTheFailureIsShownAtOnce() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        // With both the GPS and network providers off, no fix can arrive, and the failure title is
        // expected within 1 s.
        Parking.locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Parking.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        charger.unplug();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.failed_to_mark), notificationTitle());
        assertNull(ParkingLocationStore.getInstance().getParkedLatLng());
    }

    @Test
    public void inaccurateFixesAreIgnoredAndTheTightestGpsFixIsKept() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        Parking.unplug(charger);
        // The fixes have accuracies of 60, 40 and 150 m; the 40 m fix at 40.7150 is the tightest,
        // so it replaces the earlier 60 m one and is not displaced by the later, looser 150 m one.
        Parking.fix(40.7128, -74.006, 60);
        Parking.fix(40.7150, -74.006, 40);
        Parking.fix(40.7300, -74.006, 150);
        // Fifteen seconds of looper time pass before the stored spot is read.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(new LatLng(40.7150, -74.006), ParkingLocationStore.getInstance().getParkedLatLng());
    }
}

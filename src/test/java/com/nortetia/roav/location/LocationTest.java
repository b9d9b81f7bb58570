/*
 * Robolectric tests check how location fixes travel from the platform's location manager to app
 * code. The first test starts the location service only once fine location is granted. It then
 * feeds fixes through the location-manager shadow and collects whatever arrives on the default
 * EventBus through onLocationChange. The second test checks the cached last location, the choice
 * between providers' last known fixes, and the distance, accuracy and age helpers. The fix helper
 * builds each fix from a latitude, an accuracy and an age, so those three numbers drive the rules
 * under test.
 */
package com.nortetia.roav.location;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lo1: fixes from the location shadow reach callers as LocationChangeVo, by the accuracy and
 * distance rule. Lo2: last location, distance, accuracy and age.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because the subscriber appends to it while the idle conditions read
     * its size.
     */
    private final List<Location> posted = new CopyOnWriteArrayList<>();

    /**
     * Registered on the default EventBus only during lo1; it stores each event's location in
     * arrival order.
     */
    @Subscribe
    public void onLocationChange(LocationChangeVo change) {
        posted.add(change.getLocation());
    }

    /**
     * Longitude is fixed, so the distance between two fixes depends only on latitude; age moves
     * both the wall-clock time and the elapsed-realtime nanos back, so an age of 5000 puts the fix
     * 5 s in the past on both clocks.
     */
    private static Location fix(double latitude, float accuracy, long age) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.12);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - age);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - age * 1_000_000);
        return location;
    }

    @Test
    public void lo1_fixesReachCallersByAccuracyAndDistance() throws Exception {
        // Clears the starts left by application start-up, so getNextStartedService reports only
        // what requestLocationOnce causes.
        shadowOf(app).clearStartedServices();
        LocationWrapper.requestLocationOnce(app);
        assertNull(shadowOf(app).getNextStartedService()); // no permission: not started
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationWrapper.requestLocationOnce(app);
        Intent start = shadowOf(app).getNextStartedService();
        // The service runs from the intent the app sent, so it receives the request the wrapper
        // built.
        ServiceController<MultiLocationService> service = Robolectric.buildService(MultiLocationService.class, start)
                .create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        EventBus.getDefault().register(this);
        try {
            // The service registers for GPS updates asynchronously; a fix simulated before a
            // listener exists would reach no one.
            MainLooper.idleUntil(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            locations.simulateLocation(fix(51.5, 10, 0));
            MainLooper.idleUntil(() -> posted.size() == 1);
            // Moving the looper clock one second between fixes gives them distinct arrival times
            // and runs any delayed work.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            locations.simulateLocation(fix(51.5003, 500, 0)); // 33 m away, less sure: dropped
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            locations.simulateLocation(fix(51.51, 500, 0)); // 1.1 km away: taken
            // Waits for a second event; had the 33 m fix been taken, it would sit at posted[1] and
            // the latitude check below would fail.
            MainLooper.idleUntil(() -> posted.size() == 2);
            assertEquals(51.5, posted.get(0).getLatitude(), 0);
            assertEquals(51.51, posted.get(1).getLatitude(), 0);
            // The last fix taken also becomes the wrapper's cached last location, as the very same
            // object.
            assertSame(posted.get(1), LocationWrapper.getLastLocation(app));
        } finally {
            // Unregistering and destroying inside finally keep the subscriber and the service from
            // outliving a failed assertion into later tests.
            EventBus.getDefault().unregister(this);
            service.destroy();
        }
        try {
            // An interval of 0 must be rejected with IllegalArgumentException; reaching the next
            // line means it was accepted.
            LocationWrapper.startLocationService(app, new LocationRequest2.Builder().setInterval(0).setTimeout(1000).build());
            throw new AssertionError("interval 0 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lo2_lastLocationDistanceAccuracyAndAge() {
        Location cached = fix(51.5, 10, 0);
        LocationWrapper.setLastLocation(cached);
        // A cached fix alone is not enough: without a location permission getLastLocation returns
        // null, and the coarse permission is enough to get the same object back.
        assertNull(LocationWrapper.getLastLocation(app)); // no permission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertSame(cached, LocationWrapper.getLastLocation(app));

        ShadowLocationManager system = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // With a GPS fix 400 s old and a network fix 10 s old, the best last-known fix is the
        // network one; once GPS holds a 5 s old fix, GPS wins.
        system.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.5, 20, 400_000)); // too old
        system.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(51.6, 20, 10_000));
        assertEquals(51.6, LocationUtils.getBestLastKnownLocation(app).getLatitude(), 0);
        system.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.5, 20, 5_000));
        assertEquals(51.5, LocationUtils.getBestLastKnownLocation(app).getLatitude(), 0);

        // One degree of latitude at the equator must come out as 111319.4908 m, matched with zero
        // tolerance.
        assertEquals(111319.4908, LocationUtils.calculateDistance(0, 0, 1, 0), 0);
        // A null first location gives a distance of 0 rather than an exception.
        assertEquals(0, LocationUtils.distanceBetween(null, fix(1, 1, 0)), 0);
        // An accuracy of 100 m is the inclusive limit: 100 passes and 100.5 fails.
        assertTrue(LocationUtils.isAccurate(fix(0, 100, 0)));
        assertFalse(LocationUtils.isAccurate(fix(0, 100.5f, 0)));
        // An age of 300000 ms is already invalid while 299000 ms is still valid, so the cut-off
        // lies between the two.
        assertNull(LocationUtils.getValidLocation(fix(0, 1, 300_000)));
        assertEquals(51.5, LocationUtils.getValidLocation(fix(51.5, 1, 299_000)).getLatitude(), 0);
    }
}

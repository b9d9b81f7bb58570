/*
 * Helpers that drive the charger and GPS for the find-car tests, starting from state like a new
 * app process. newProcess clears and rebuilds the find-car singletons by reflection;
 * pairedWithLocationOn calls it first, then signs in, grants location, turns the providers on and
 * pairs. openHome opens the screen, unplug hands control to the app's locating, and fix feeds GPS
 * fixes through the shadow LocationManager. park combines these to record a spot. All waiting is
 * done by advancing looper clocks, the worker loopers before the main one.
 */
package com.nortetia.roav.spectrum.findcar;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The find-car side of a new app process: its singletons new (Robolectric keeps statics from
 * test to test), location permission granted and GPS and network on; fixes come through
 * Robolectric's LocationManager.
 */
final class Parking {
    /**
     * Static helpers only; nothing creates an instance.
     */
    private Parking() {
    }

    /** Signed in, the charger paired and plugged in, location on. */
    static Charger pairedWithLocationOn() throws Exception {
        // The singletons are reset before sign-in and pairing, so both act on the new instances
        // and not on ones kept from an earlier test.
        newProcess();
        SignedIn.asNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager().setLocationEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Returns the paired stub charger, which callers later unplug.
        return PairedCharger.pair();
    }

    /** The home screen as the user opens the app, on the find-car tab, its map ready. */
    static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of main-looper time after setup lets the home screen finish what it posted
        // while starting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    static ShadowLocationManager locationManager() {
        // Robolectric's shadow of the application's LocationManager, where providers are switched
        // and fixes are injected.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    /** Unplugs the charger; the app locates for its 15 s and gets two GPS fixes at the spot. */
    static void park(Charger charger, double latitude, double longitude) throws InterruptedException {
        // Two fixes at the same point, 12 m then 8 m accurate; 15 s of main-looper time then ends
        // the locating.
        unplug(charger);
        fix(latitude, longitude, 12);
        fix(latitude, longitude, 8);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
    }

    /** Unplugs the charger and waits until the app is locating, its location engines started. */
    static void unplug(Charger charger) throws InterruptedException {
        charger.unplug();
        // Waits a second, then keeps idling until the charging monitor reports state 3. This
        // ensures the app has handled the unplug before services start again and the worker
        // loopers run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainLooper.idleUntil(() -> ChargingMonitor.getInstance().getChargerState() == 3);
        PairedCharger.startServices();
        idle();
    }

    /** One GPS fix, a second after the last, handed to the app's listeners on their thread. */
    static void fix(double latitude, double longitude, float accuracy) {
        // Moving the main clock one second first keeps consecutive fixes a second apart. Each fix
        // carries wall time and elapsed-realtime nanos taken at the same moment.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the registered listeners; idle then runs their loopers
        // so the app handles it at once.
        locationManager().simulateLocation(fix);
        idle();
    }

    /** Runs the app's worker threads' loopers (the location engines'), then the main one. */
    static void idle() {
        // Every worker looper is idled first, skipping the main one, so anything they post to the
        // main thread is run by the final main-looper idle.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * As after a process start, for the find-car singletons that need the app (the Phone plugin
     * renews the rest before the app exists); the charging monitor is rebuilt on the new store.
     */
    static void newProcess() throws ReflectiveOperationException {
        set("com.nortetia.roav.location.LocationWrapper", "lastLocation", null);
        set("com.nortetia.roav.location.MultiLocationService", "instance", null);
        // Two static fields are cleared and four holder instances are replaced. The old
        // ChargingMonitor is unregistered from EventBus so that only the new one receives events
        // from now on.
        String findcar = "com.nortetia.roav.spectrum.ui.findcar.";
        renew(findcar + "ParkingLocationStore$ParkingLocationHolder", "instance");
        renew(findcar + "ParkingAlertManager$ParkingAlertHolder", "instance");
        renew("com.nortetia.roav.spectrum.AppOpenShowDialogManager$Holder", "instance");
        EventBus.getDefault().unregister(renew(findcar + "monitor.ChargingMonitor$InstanceHolder", "INSTANCE"));
    }

    /** Returns the instance replaced. */
    private static Object renew(String holder, String name) throws ReflectiveOperationException {
        // Works only on a static field (read and written with a null target) whose declared type
        // has a no-argument constructor, which is made accessible so private ones work too. The
        // previous value is returned, for example the old ChargingMonitor, so the caller can
        // unregister it.
        Field instance = field(holder, name);
        Object old = instance.get(null);
        Constructor<?> constructor = instance.getType().getDeclaredConstructor();
        constructor.setAccessible(true);
        instance.set(null, constructor.newInstance());
        return old;
    }

    private static void set(String className, String name, Object value) throws ReflectiveOperationException {
        // Writes a static field by class and field name, whatever its access.
        field(className, name).set(null, value);
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones;
        // setAccessible lets private fields be read and written.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

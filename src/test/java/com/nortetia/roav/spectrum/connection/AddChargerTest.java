/*
 * Drives the add-charger flow through Robolectric screens. The home screen's add buttons open the
 * permission screen, which asks once for coarse location and then hands over to the scan screen.
 * The scan screen is tested for a successful connect, a refused Bluetooth prompt, an empty scan
 * and repeated failed connects. The stub server starts once for the class, and every test begins
 * signed in as a new user with the paired-charger services running. Which screen opened is judged
 * by the class of the next intent Robolectric recorded as started.
 */
package com.nortetia.roav.spectrum.connection;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeFragment;
import com.nortetia.roav.spectrum.ui.connection.ChargerConnectionActivity;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddChargerTest {
    /**
     * Runs once before any test in the class, so every test uses the same stub server.
     */
    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before every test, so each test starts with a new signed-in user and the
     * charger services started again.
     */
    @Before
    public void signedIn() throws Exception {
        SignedIn.asNewUser();
        PairedCharger.startServices();
    }

    /**
     * Turns a started intent into the class of the activity it targets, so it can be compared with
     * a screen class. A class name that cannot be loaded fails the test as an AssertionError. A
     * null intent, when nothing was started, fails with a NullPointerException from getComponent.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addButtonsOpenPermissionScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_no_device_add).performClick();
        assertEquals(PermissionInitActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
        // Runs the main-thread work the first click posted before the second button is tried.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes intents off a queue, so the next assertion sees only what
        // this second button started.
        home.findViewById(R.id.addBtn).performClick();
        assertEquals(PermissionInitActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void permissionScreenAsksOnceThenGoesToScan() {
        PermissionInitActivity screen = Robolectric.buildActivity(PermissionInitActivity.class).setup().get();
        // Clicking connect must issue a runtime permission request that includes coarse location;
        // other permissions in the same request are allowed.
        screen.findViewById(R.id.goto_connect).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // A new int array of the request's length is all zeros, which is PERMISSION_GRANTED, so
        // every asked permission is reported granted. That grant must send the user to the scan
        // screen and set the "hasShowPermissionInit" flag in the "f4-app" prefs.
        screen.onRequestPermissionsResult(201, asked, new int[asked.length]);
        assertEquals(ChargerConnectionActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
        assertTrue(SharedPrefs.getInstance(app, "f4-app").getBoolean("hasShowPermissionInit"));

        // With that flag set, a second permission screen finishes itself during setup and goes
        // straight to the scan screen without asking again.
        PermissionInitActivity again = Robolectric.buildActivity(PermissionInitActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(ChargerConnectionActivity.class, classOf(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void skipMenuLeavesPermissionScreenAsIs() {
        PermissionInitActivity screen = Robolectric.buildActivity(PermissionInitActivity.class).setup().get();
        // Clicking the skip menu item must return false and leave the screen open.
        assertFalse(shadowOf(screen).clickMenuItem(R.id.btn_jump));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void scanFindsChargerAndPairs() {
        // The stub charger is made reachable and coarse location is granted before the scan screen
        // starts, as the permission screen would have left it.
        Charger charger = Charger.inRange();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ChargerConnectionActivity screen = Robolectric.buildActivity(ChargerConnectionActivity.class).setup().get();
        // The charger advertises after the screen is set up. Idling the main looper lets the
        // screen handle it, after which the button must show the connect string.
        charger.advertise();
        ShadowLooper.idleMainLooper();
        Button connect = screen.findViewById(R.id.charge_select_connection_button);
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
        connect.performClick();
        // One second of main-looper time lets the connection finish; success closes the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(screen.isFinishing());
        // A successful pairing leaves three entries in the "f4-app" prefs: the init-finished flag,
        // and the stub's name and address.
        SharedPrefs prefs = SharedPrefs.getInstance(app, "f4-app");
        assertTrue(prefs.getBoolean("init_finish"));
        assertEquals(Charger.NAME, prefs.getString("remote_device_name"));
        assertEquals(Charger.ADDRESS, prefs.getString("remote_device_address"));
        // A home screen opened afterwards must host a HomeFragment among its fragments.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
    }

    @Test
    public void bluetoothRefusedThenNothingInRange() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ChargerConnectionActivity screen = Robolectric.buildActivity(ChargerConnectionActivity.class).setup().get();
        // Setup must start the system's request to enable Bluetooth for a result. Cancelling it
        // must toast the open-fail string and set the button to try-scan.
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(screen).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bluetooth_open_fail), ShadowToast.getTextOfLatestToast());
        Button button = screen.findViewById(R.id.charge_select_connection_button);
        assertEquals(app.getString(R.string.try_scan), button.getText().toString());

        // The adapter is now on but no stub charger exists, so the scan finds nothing. 22 seconds
        // of main-looper time let the scan end, leaving try-again on the button and the no-charger
        // tip.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        button.performClick();
        ShadowLooper.idleMainLooper(22, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.try_again), button.getText().toString());
        TextView tip = screen.findViewById(R.id.charge_connection_error_tip);
        assertEquals(app.getString(R.string.no_charge_found), tip.getText().toString());
    }

    @Test
    public void secondFailedConnectShowsTips() {
        Charger charger = Charger.inRange();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ChargerConnectionActivity screen = Robolectric.buildActivity(ChargerConnectionActivity.class).setup().get();
        charger.advertise();
        // The charger advertises and is then unplugged, so the scan sees it but connecting to it
        // fails.
        charger.unplug();
        ShadowLooper.idleMainLooper();
        Button button = screen.findViewById(R.id.charge_select_connection_button);
        button.performClick();
        // After 31 seconds, the first failed attempt only changes the button to try-again.
        // assertNull shows that no screen was started.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.try_again), button.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The second failed attempt opens the connection-failed tips screen instead.
        button.performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(ConnectionFailedTipActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
    }
}

/*
 * Follows the find-car tab from driving to parked. While the charger is plugged in the tab shows
 * in-car, and unplugging starts locating. Fixes then record the parking spot, and the tab shows
 * distance, accuracy and time parked, switchable to metres. The second test unplugs and sends no
 * fix, so the locating time ends in the weak-GPS state. Each test begins from Parking's new
 * process with permission and providers on, and moves time with the main looper's clock.
 */
package com.nortetia.roav.spectrum.findcar;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** F2: the find-car tab follows the car from driving to parked. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    private static String text(HomeActivity home, int id) {
        // Reads a view's text by id; the view must be a TextView or the cast fails.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsStateDistanceAndTimeParked() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        assertEquals(app.getString(R.string.in_car_now), text(home, R.id.drive_state));

        // After unplugging, the locating indicator must show. Two fixes at 12 m then 8 m, plus the
        // 15 s locating time, replace it with the distance panel.
        Parking.unplug(charger);
        assertEquals(View.VISIBLE, home.findViewById(R.id.find_locating).getVisibility());
        Parking.fix(40.7128, -74.006, 12);
        Parking.fix(40.7128, -74.006, 8);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(View.GONE, home.findViewById(R.id.find_locating).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.distance_content).getVisibility());

        // 100 m away, 20 m accurate; the spot was recorded 8 m accurate: ± sqrt(8² + 20²) = 21 m.
        Parking.fix(40.7137, -74.006, 20);
        // The expected feet figures drop their fractions: 100 m is about 328.1 feet, and 21 m
        // about 68.9 feet.
        assertEquals("328 feet", text(home, R.id.current_distance));
        assertEquals(" ± 68 feet", text(home, R.id.last_acc));
        ((ViewGroup) home.findViewById(R.id.distance_unit_selector)).getChildAt(1).performClick();
        // Clicking the second child of the unit selector switches both figures to metres.
        assertEquals("100 meters", text(home, R.id.current_distance));
        assertEquals(" ± 21 meters", text(home, R.id.last_acc));

        // Right after parking, the label reads 0 minutes.
        assertEquals("Parked 0 mins ago", text(home, R.id.last_park_time));
        // The app opened again, the car parked 5 minutes back (the app's code reads the wall clock).
        DeviceSpHelper.getDevicePrefs(app).putLong("start_parking_time", System.currentTimeMillis() - 5 * 60000).commit();
        // Opening home again reads the stored start time, so a start 300000 ms back shows as 5
        // minutes.
        TextView parked = Parking.openHome().findViewById(R.id.last_park_time);
        assertEquals("Parked 5 mins ago", parked.getText().toString());
        // The label is blanked and 10 seconds pass; its text coming back shows the screen rewrites
        // it while it stays open.
        parked.setText("");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Parked 5 mins ago", parked.getText().toString());
    }

    @Test
    public void noFixInTheLocatingTimeShowsWeakGps() throws Exception {
        Charger charger = Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        Parking.unplug(charger);
        // With no fix during the 15 s locating time, the drive state turns to weak GPS and the
        // no-find panel appears.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.weak_gps_signal), text(home, R.id.drive_state));
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_find_content).getVisibility());
    }
}

/*
 * Covers the home settings tab and the developer settings screen by clicking their controls and
 * reading what changed. The changes are read on the stub Charger, in SharedPreferences files, in
 * started services and in notifications. openSettings pairs a charger with a chosen firmware and
 * shows tab 4; click and openSettings idle the main looper so each click's effects are done before
 * the assertions. Reading started services consumes Robolectric's queue, so each lastStart sees
 * only starts since the previous call.
 */
package com.nortetia.roav.spectrum.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.KeepAliveService;
import com.nortetia.roav.location.MultiLocationService;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.SettingConfigActivity;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.NewUser;
import com.nortetia.roav.testing.PairedCharger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings; the helpers use it, so openSettings must run first.
     */
    private ActivityController<HomeActivity> home;
    /**
     * The paired charger whose LED and alert state the switches change.
     */
    private Charger charger;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /** The app open on its settings tab, the charger with this firmware connected (2.0.0 is the newest: no update prompt). */
    private void openSettings(String firmware) throws Exception {
        home = NewUser.opensApp();
        Charger plugged = new Charger();
        plugged.firmwareVersion = firmware;
        plugged.plugIn();
        // Pairing returns the charger the app talks to, kept for the assertions.
        charger = PairedCharger.pair(plugged);
        ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Idling lets the settings fragment bind to the connected charger before any click.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        home.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A missing key reads as true, so assertFalse only passes once the switch wrote false.
     */
    private boolean f4App(String key) {
        return app.getSharedPreferences("f4-app", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /** The extra of the last start of this service, e.g. a start action. */
    private int lastStart(Class<?> service, String extra) {
        // Returns -1 if no start of that service is queued or the extra is missing.
        int last = -1;
        // Each getNextStartedService call removes one intent; the loop drains the queue and keeps
        // the last match.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                last = intent.getIntExtra(extra, -1);
            }
        }
        return last;
    }

    @Test
    public void ledSwitchTurnsTheLedOffAndOnAndTheAlertAsksBeforeGoingOff() throws Exception {
        openSettings("2.0.0");
        View alert = home.get().findViewById(R.id.alert_button);
        // The first click turns the LED off and also disables the alert button.
        click(R.id.led_switch);
        assertFalse(charger.ledOn);
        assertFalse(alert.isEnabled());
        click(R.id.led_switch);
        assertTrue(charger.ledOn);
        assertTrue(alert.isEnabled());

        click(R.id.alert_button);
        // A click on the alert button rings it at once.
        assertTrue(charger.alertRing);
        // The dialog shown while ringing: its positive button stops the ring.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(charger.alertRing);
        click(R.id.alert_button);
        // After stopping, the button rings again.
        assertTrue(charger.alertRing);
    }

    @Test
    public void withFirmwareBefore180TheAlertButtonOffersTheCachedUpdate() throws Exception {
        // Firmware older than 1.8.0 makes the alert button offer the update first.
        openSettings("1.7.9");
        // The key appears once the firmware check has stored its result, so the offer can read it.
        MainLooper.idleUntil(() -> app.getSharedPreferences(Charger.ADDRESS, Context.MODE_PRIVATE).contains("need_update_firmware"));
        click(R.id.alert_button);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_fime_to_change), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting opens UpdateDeviceActivity with the newest version in extra_latestversion.
        Intent update = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UpdateDeviceActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(2000000, update.getIntExtra("extra_latestversion", 0));
        // The ring is still triggered along with the offer.
        assertTrue(charger.alertRing);
    }

    @Test
    public void switchesStillWorkAfterTheScreenIsRecreated() throws Exception {
        openSettings("2.0.0");
        // recreate builds a new activity instance; the switch must still reach the charger through
        // the new views.
        home.recreate();
        ShadowLooper.idleMainLooper();
        click(R.id.led_switch);
        assertFalse(charger.ledOn);
    }

    @Test
    public void parkingNotificationSwitchSilencesTheParkingNotification() throws Exception {
        openSettings("2.0.0");
        click(R.id.parking_notify_switch);
        assertFalse(f4App("showParkingNotification"));
        // Stopping the home screen puts the app in the background, where a disconnect would
        // normally post the parking notification.
        home.pause().stop();
        charger.unplug();
        // Twenty seconds of looper time lets the disconnect be noticed and handled.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Notification id 1 must be absent because the switch turned it off.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void batterySaverAsksFirstThenStopsBackgroundLocation() throws Exception {
        openSettings("2.0.0");
        click(R.id.auto_record);
        // Before confirming, the flag in the multi-process preferences is still false: the switch
        // only asks.
        assertFalse(app.getSharedPreferences("f4-app-multi-process", Context.MODE_PRIVATE).getBoolean("batterySaver", false));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.getSharedPreferences("f4-app-multi-process", Context.MODE_PRIVATE).getBoolean("batterySaver", false));
        // Stopping the home screen lets the app restart location for the background.
        home.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The last MultiLocationService start must carry action 1.
        assertEquals(1, lastStart(MultiLocationService.class, "start_action"));
    }

    @Test
    public void autoConnectSwitchStopsAndStartsKeepAliveAndThePoll() throws Exception {
        openSettings("2.0.0");
        // Turning auto-connect off writes false, starts KeepAliveService with action 1 and turns
        // off the poll flag.
        click(R.id.auto_connect_switch);
        assertFalse(f4App("IsAutoConnect"));
        assertEquals(1, lastStart(KeepAliveService.class, "startAction"));
        // The default true makes this fail unless false was written.
        assertFalse(app.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE).getBoolean("pollAutoConnect", true));
        click(R.id.auto_connect_switch);
        assertTrue(f4App("IsAutoConnect"));
        // Turning it back on starts KeepAliveService with action 0; the poll default false makes
        // the next check fail unless true was written.
        assertEquals(0, lastStart(KeepAliveService.class, "startAction"));
        assertTrue(app.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE).getBoolean("pollAutoConnect", false));
    }

    @Test
    public void distanceUnitChangesTheFindCarDistance() throws Exception {
        openSettings("2.0.0");
        RadioGroup units = home.get().findViewById(R.id.distance_unit_selector);
        TextView distance = home.get().findViewById(R.id.current_distance);
        // Child 1 of the selector is meters and child 0 is feet; with no stored car position the
        // distance is 0.
        units.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 " + app.getString(R.string.meters), distance.getText().toString());
        units.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 " + app.getString(R.string.feet_lowcase), distance.getText().toString());
    }

    @Test
    public void developerSettingsSaveTheirFieldsAndShowTheirRangeMessages() {
        Intent intent = new Intent(app, SettingConfigActivity.class);
        // The screen must resolve through the package manager, that is, be declared for the app.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        SettingConfigActivity screen = Robolectric.buildActivity(SettingConfigActivity.class, intent).setup().get();
        // Each row holds the typed value and the toast it should produce: 10 and 2 are refused
        // with range messages, 30 and 20 are accepted.
        String[][] inputs = {
                {"10", "Interval Time Must More than 20s."},
                {"30", "Success Setting"},
                {"2", "back Interval need longer than 2 seconds"},
                {"20", "Success Setting"},
        };
        // Each row pairs an input field with the button that saves it, in the same order as the
        // inputs.
        int[][] fields = {
                {R.id.visible_interval, R.id.visible_interval_setting},
                {R.id.back_interval, R.id.back_interval_setting},
                {R.id.location_back_interval, R.id.location_back_interval_setting},
                {R.id.locating_time, R.id.locating_time_setting},
        };
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i][0])).setText(inputs[i][0]);
            screen.findViewById(fields[i][1]).performClick();
            assertEquals(inputs[i][1], ShadowToast.getTextOfLatestToast());
        }
        android.content.SharedPreferences saved = app.getSharedPreferences("f4-app", Context.MODE_PRIVATE);
        // The refused values left no key behind.
        assertFalse(saved.contains("visibleAutoConnectInterval"));
        // Accepted values are stored in milliseconds: 30 seconds is saved as 30000.
        assertEquals(30000, saved.getInt("backAutoConnectInterval", 0));
        assertFalse(saved.contains("backGroundLocationRequestInterval"));
        assertEquals(20000, saved.getInt("LOCATING_TIME", 0));
    }

    private static void enter(SettingConfigActivity screen, int field, int button, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
    }

    private static String field(SettingConfigActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void developerSettingsReopenInSecondsAndAnEmptyLocatingTimeKeepsTheSavedOne() {
        // Fresh screen with defaults; the entries below are all accepted values.
        SettingConfigActivity screen = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        enter(screen, R.id.visible_interval, R.id.visible_interval_setting, "60");
        enter(screen, R.id.back_interval, R.id.back_interval_setting, "30");
        enter(screen, R.id.locating_time, R.id.locating_time_setting, "20");
        // Clearing the toasts means a null latest toast afterwards proves the empty entry showed
        // none.
        ShadowToast.reset();
        enter(screen, R.id.locating_time, R.id.locating_time_setting, "");
        assertNull(ShadowToast.getTextOfLatestToast());

        // The reopened screen shows the stored millisecond values as seconds: 60000 shows as "60".
        screen = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        assertEquals("60", field(screen, R.id.visible_interval));
        assertEquals("30", field(screen, R.id.back_interval));
        // "20" shows that the empty entry did not overwrite the saved locating time.
        assertEquals("20", field(screen, R.id.locating_time));
        screen.findViewById(R.id.visible_interval_setting).performClick();
        // Saving the reopened "60" stores 60000 again.
        assertEquals(60000, app.getSharedPreferences("f4-app", Context.MODE_PRIVATE).getInt("visibleAutoConnectInterval", 0));
    }
}

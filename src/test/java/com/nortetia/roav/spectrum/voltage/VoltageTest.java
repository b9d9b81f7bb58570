/*
 * Tests the voltage tab and the code behind it. The home screen reads the paired stub Charger and
 * shows level, health state, icon and a history graph. VoltageUtils records one reading per
 * charger per day and loads it newest first. VoltageUtils.getVoltageState turns a reading into a
 * state, and VoltageExplanationActivity lists the ranges with the current state first. Some tests
 * record readings directly with VoltageUtils.recordVoltage and block on the result, so the history
 * is written before a screen loads it. Tests that change the default time zone restore it in
 * finally so later tests keep theirs.
 */
package com.nortetia.roav.spectrum.voltage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.charts.ChartUtils;
import com.nortetia.roav.spectrum.f3ui.views.charts.VoltageGraph;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageExplanationActivity;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.model.VoltageEntity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoltageTest {
    /**
     * The Robolectric application, used for strings and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Each test starts signed in as a new user, before any pairing.
        SignedIn.asNewUser();
    }

    /** The charger goes out of range and comes back; the app connects again and reads it again. */
    private static void reconnect(Charger charger) {
        charger.unplug();
        // The looper must run past the disconnect before the charger returns, or the app would not
        // see it go away.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        charger.plugIn();
        charger.advertise();
        // Two seconds of looper time covers the reconnect and the new read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static HomeActivity homeOnVoltageTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static int voltageTabIcon(HomeActivity home) {
        // The tab's icon changes with the health state.
        View tab = ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView();
        return shadowOf(((ImageView) tab.findViewById(R.id.home_custom_tab_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voltageTabShowsReadingStateAndHistory() {
        VoltageUtils.recordVoltage(new VoltageEntity.Builder().adviceAddress(Charger.ADDRESS).voltage(12.3f)
                .time(ChartUtils.getTodayMillis() - 20 * 86400000L).build()).blockingFirst();
        Charger charger = PairedCharger.pair();
        HomeActivity home = homeOnVoltageTab();
        // The stub charger reads 12.5 by default, shown with one decimal and a V.
        assertEquals("12.5V", text(home, R.id.voltage_level));
        assertEquals(app.getString(R.string.good), text(home, R.id.health_state));
        assertEquals(R.drawable.bg_good, shadowOf(home.findViewById(R.id.health_container).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hasDataContainer).getVisibility());
        VoltageGraph graph = home.findViewById(R.id.graph_view);
        // Two samples: the old reading and today's.
        assertEquals(2, graph.getSampleCount());

        home.findViewById(R.id.date_choose).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // List item 1 of the date popup selects the last 30 days, which still includes the
        // 20-day-old reading.
        assertEquals(app.getString(R.string.last_30_days), text(home, R.id.date_choose));

        charger.batteryVoltage = 11.5f;
        // The new reading replaces today's, so the count stays 2 while level, state and icon
        // change.
        reconnect(charger);
        assertEquals("11.5V", text(home, R.id.voltage_level));
        assertEquals(app.getString(R.string.bad), text(home, R.id.health_state));
        assertEquals(R.drawable.icon_voltage_red_p, voltageTabIcon(home));
        assertEquals(2, graph.getSampleCount());
        // With the home screen in front, a bad reading posts no notification with id 3, unlike the
        // background case below.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }

    @Test
    public void voltageTabStillLoadsAfterTheScreenIsRecreated() {
        PairedCharger.pair();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The recreated activity reloads the reading.
        assertEquals("12.5V", text(controller.get(), R.id.voltage_level));
    }

    @Test
    public void graphCountsWholeDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Two noons two calendar days apart that straddle this zone's spring-forward change
            // are only 47 hours apart. Dividing that by a day's length would give 1, so the
            // expected 2 shows whole calendar days are counted.
            long beforeChange = new GregorianCalendar(2026, Calendar.MARCH, 7, 12, 0).getTimeInMillis();
            long afterChange = new GregorianCalendar(2026, Calendar.MARCH, 9, 12, 0).getTimeInMillis();
            // The later time goes first.
            assertEquals(2, ChartUtils.daysBetween(afterChange, beforeChange));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void voltageTabShowsTodaysReadingAfterThePhoneMovesToAZoneFurtherEast() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            // Records a reading at the start of today in the western zone.
            VoltageUtils.recordVoltage(new VoltageEntity.Builder().adviceAddress(Charger.ADDRESS).voltage(12.3f)
                    .time(ChartUtils.getTodayMillis()).build()).blockingFirst();
            // Stores the paired device directly instead of pairing, so no live read replaces the
            // recorded value.
            SharedPrefs.getInstance(app, "f4-app").putBoolean("init_finish", true)
                    .putString("remote_device_name", Charger.NAME).putString("remote_device_address", Charger.ADDRESS).commit();
            // After the move, that midnight is 01:00 in the eastern zone, still today, so the
            // reading must still be found.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            HomeActivity home = homeOnVoltageTab();
            assertEquals("12.3V", text(home, R.id.voltage_level));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void badReadingInBackgroundNotifiesAndOpensVoltageTab() {
        Charger charger = new Charger();
        charger.batteryVoltage = 11.5f;
        // No activity has been built, so the bad reading arrives in the background and posts
        // notification 3.
        charger.plugIn();
        PairedCharger.pair(charger);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(3);
        assertEquals(app.getString(R.string.battery_low_warn), shadowOf(notification).getContentTitle().toString());
        // The text begins with the reading and the low-battery message; the rest is not checked.
        assertTrue(shadowOf(notification).getBigText().toString().startsWith("11.5 V: battery voltage is low ("));

        // The notification's tap intent opens the home screen on the voltage page.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(R.drawable.icon_voltage_red_p, voltageTabIcon(home));
        assertEquals("11.5V", text(home, R.id.voltage_level));
    }

    @Test
    public void noReadingShowsNoDataPanelAndTapDoesNothing() {
        Charger charger = new Charger();
        // Zero for both voltages counts as no reading.
        charger.batteryVoltage = 0;
        charger.vehicleVoltage = 0;
        charger.plugIn();
        PairedCharger.pair(charger);
        HomeActivity home = homeOnVoltageTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_data_contaienr).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.hasDataContainer).getVisibility());
        assertEquals(R.drawable.icon_voltage_p, voltageTabIcon(home));
        home.findViewById(R.id.health_container).performClick();
        // With no data, a tap on the health panel starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void statesFollowTheRangesTheExplanationShows() {
        // Boundaries for both systems in the same state values: 11.79 is one step below 11.8 and
        // gets state 0, the same as 17.0. From 11.8 up to 12.19 gives 1, 12.2 through 16.9 gives
        // 2, and 17.0 falls into the higher system where 23.6 and 24.39 give 1 and 24.4 gives 2.
        float[] volts = {11.79f, 11.8f, 12.19f, 12.2f, 16.9f, 17.0f, 23.6f, 24.39f, 24.4f};
        int[] states = {0, 1, 1, 2, 2, 0, 1, 1, 2};
        for (int i = 0; i < volts.length; i++) {
            // The reading is the assertion message, so a failure names the value.
            assertEquals("" + volts[i], states[i], VoltageUtils.getVoltageState(volts[i], VoltageEntity.BATTERY_VOLTAGE));
            assertEquals("" + volts[i], states[i], VoltageUtils.getVoltageState(volts[i], VoltageEntity.ENERGY_VOLTAGE));
        }
    }

    private static List<Float> volts(List<VoltageEntity> history) {
        List<Float> volts = new ArrayList<>();
        for (VoltageEntity entity : history) {
            volts.add(entity.getVoltage());
        }
        return volts;
    }

    /**
     * Returns the stored history after the write, newest first.
     */
    private static List<VoltageEntity> record(String address, float volts, long time) {
        return VoltageUtils.recordVoltage(new VoltageEntity.Builder().adviceAddress(address).voltage(volts).time(time).build()).blockingFirst();
    }

    @Test
    public void historyKeepsOneReadingPerDayNewestFirstPerCharger() {
        long today = ChartUtils.getTodayMillis();
        long day = 86400000L;
        record(Charger.ADDRESS, 12.1f, today - 7 * day);
        record(Charger.ADDRESS, 12.3f, today - 6 * day);
        record(Charger.ADDRESS, 12.4f, today);
        // Two readings on the same day keep only the later one: 12.4 is replaced by 12.6.
        List<VoltageEntity> history = record(Charger.ADDRESS, 12.6f, today);
        assertEquals(Arrays.asList(12.6f, 12.3f, 12.1f), volts(history));
        assertEquals(volts(history), volts(VoltageUtils.loadVoltageHistory(Charger.ADDRESS).blockingFirst()));
        // A 7-day window drops the reading from exactly 7 days ago.
        assertEquals(Arrays.asList(12.6f, 12.3f), volts(VoltageUtils.filterRecentVoltages(history, 7)));
        // History is kept per charger address; another address has none.
        assertTrue(VoltageUtils.loadVoltageHistory("00:11:22:33:44:55").blockingFirst().isEmpty());
    }

    /** Level and range text of each state row, top to bottom. */
    private static List<String> explanationRows(Intent intent) {
        VoltageExplanationActivity screen = Robolectric.buildActivity(VoltageExplanationActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.voltage_tip_list);
        List<String> rows = new ArrayList<>();
        // Starts at index 1, so the list's first child is left out; only laid-out children are
        // counted.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.voltage_level_tv)).getText() + " " + ((TextView) row.findViewById(R.id.voltage_range_tv)).getText());
        }
        return rows;
    }

    @Test
    public void healthPanelOpensExplanationCurrentStateFirst() {
        PairedCharger.pair();
        HomeActivity home = homeOnVoltageTab();
        home.findViewById(R.id.health_container).performClick();
        // A 12.5 V reading is good, so the good row comes first and the others follow.
        assertEquals(Arrays.asList("Good 12.2 V and above", "Check 11.8 V to 12.2 V", "Bad Below 11.8 V"),
                explanationRows(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void explanationPicksSystemByReadingAndReadsMissingExtrasAsZero() {
        Intent intent = new Intent(app, VoltageExplanationActivity.class).putExtra("voltageLevel", 24.0f).putExtra("voltageType", 0);
        // 24.0 V selects the higher system and falls in its check range, which is listed first.
        assertEquals(Arrays.asList("Check 23.6 V to 24.4 V", "Good 24.4 V and above", "Bad Below 23.6 V"), explanationRows(intent));
        // With no extras the reading reads as 0 on the 12 V scale, which is bad, so the bad row
        // comes first.
        assertEquals(Arrays.asList("Bad Below 11.8 V", "Good 12.2 V and above", "Check 11.8 V to 12.2 V"),
                explanationRows(new Intent(app, VoltageExplanationActivity.class)));
    }
}

/*
 * Robolectric test of the parking timer, starting from the home screen. The clock button opens
 * TimeSettingActivity, whose hour and minute wheels are set by typing into their EditText
 * children. Pressing set stores park_time, schedules an AlarmManager alarm aimed at
 * ParkingTimeReceiver for that time, and starts TimeClockActivity. The countdown screen is built
 * from that intent; after that, home's clock button opens the countdown again, and cancel clears
 * both the preference and the scheduled alarm.
 */
package com.nortetia.roav.spectrum.findcar;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingTimeReceiver;
import com.nortetia.roav.spectrum.ui.findcar.TimeClockActivity;
import com.nortetia.roav.spectrum.ui.findcar.TimeSettingActivity;
import com.nortetia.roav.spectrum.ui.view.NumberPickerView;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F6: the parking timer set, shown and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTimerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /** As the user types a value into the wheel and is done. */
    private static void pick(NumberPickerView picker, int value) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                EditText input = (EditText) picker.getChildAt(i);
                input.requestFocus();
                input.setText(String.valueOf(value));
                input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Resolves the class an explicit intent targets from its component name; an intent with no
     * component throws NullPointerException here.
     */
    private static Class<?> classOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void setArmsTheAlarmAndShowsTheCountdownCancelClearsIt() throws Exception {
        Parking.pairedWithLocationOn();
        HomeActivity home = Parking.openHome();
        home.findViewById(R.id.clock_alert).performClick();
        TimeSettingActivity setting = Robolectric.buildActivity(TimeSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        NumberPickerView hours = setting.findViewById(R.id.hour_picker);
        NumberPickerView minutes = setting.findViewById(R.id.minus_picker);
        // Setting 1 h 0 min and then moving the hours back to 0 makes the minute wheel step to 1,
        // so a timer of 0 h 0 min cannot be chosen.
        pick(hours, 1);
        pick(minutes, 0);
        pick(hours, 0);
        assertEquals(1, minutes.getValue());
        pick(hours, 1);
        pick(minutes, 30);

        // The current time is read just before the click, so 1 h 30 min gives now + 90 × 60 × 1000
        // = now + 5,400,000 ms, checked within 1000 ms.
        long now = System.currentTimeMillis();
        setting.findViewById(R.id.set_up_time).performClick();
        long parkTime = SharedPrefs.getInstance(app, "f4-app").getLong("park_time", 0);
        assertEquals(now + 90 * 60 * 1000, parkTime, 1000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // peekNextScheduledAlarm leaves the alarm queued, so the same query can show at the end
        // that cancel removed it.
        assertEquals(parkTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        // The saved intent of the shadowed PendingIntent names the receiver the alarm will reach.
        assertEquals(ParkingTimeReceiver.class, classOf(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()));

        ActivityController<TimeClockActivity> shown = Robolectric.buildActivity(TimeClockActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        TimeClockActivity clock = shown.get();
        TextView left = clock.findViewById(R.id.time_last);
        // The countdown starts at 01:30:00, so text beginning "01:29:5" means the first ticks, 59
        // down to 50 s, have been shown.
        MainLooper.idleUntil(() -> left.getText().toString().startsWith("01:29:5"));
        // While a timer runs, home's clock button opens the countdown instead of the setting
        // screen.
        home.findViewById(R.id.clock_alert).performClick();
        assertEquals(TimeClockActivity.class, classOf(shadowOf(home).getNextStartedActivity()));

        clock.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clock.isFinishing());
        shown.pause().stop().destroy();
        // A cancelled timer leaves park_time at 0; the default of -1 tells that apart from a
        // missing key.
        assertEquals(0, SharedPrefs.getInstance(app, "f4-app").getLong("park_time", -1));
        // Null from peek means no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}

/*
 * Robolectric tests of the parking timer's alarm going off. Each test stores a park time, arms the
 * alert clock and fires the scheduled alarm's PendingIntent, then builds ParkingAlertActivity from
 * the intent that was started. The media player is shadowed so that the alarm sound lasts 3 s,
 * which lets looper idling count how many plays pass before the alert finishes by itself. The
 * "park_time" preference and the notification with id 4 then show what the alert left behind.
 */
package com.nortetia.roav.spectrum.findcar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.ui.findcar.ParkingAlertActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingAlertManager;
import com.nortetia.roav.stubs.AppServer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F7: the parking timer's alarm going off. */
@RunWith(RobolectricTestRunner.class)
public class ParkingAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests look up the notification posted with id 4, which is the time-up notice.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Before
    public void alarmSound() throws ReflectiveOperationException {
        Parking.newProcess();
        // The alarm sound, as the phone's media player knows it: 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The timer set for the given time goes off now, as the system delivers the app's alarm. */
    private Intent alarmGoesOff(long parkTime) throws Exception {
        // The value is committed synchronously, so it is stored before the clock is armed and the
        // alarm is fired below.
        SharedPrefs.getInstance(app, "f4-app").putLong("park_time", parkTime).commit();
        ParkingAlertManager.getInstance().setAlertClock(parkTime);
        // Sends the PendingIntent of the next scheduled alarm, as the system would at its trigger
        // time; getNextScheduledAlarm also takes that alarm off the shadow's queue.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        // Runs the work the broadcast posted so that any activity start is recorded; the method
        // returns null when nothing was started, which the late-broadcast test relies on.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alertPlaysUntilStoppedAndClearsTheTimer() throws Exception {
        ActivityController<ParkingAlertActivity> alert = Robolectric.buildActivity(ParkingAlertActivity.class,
                alarmGoesOff(System.currentTimeMillis())).setup();
        // Four seconds is past one 3 s play of the sound, so the alert is into its second play
        // when stop is pressed and has not finished by itself.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(alert.get().isFinishing());
        alert.get().findViewById(R.id.alert_stop).performClick();
        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
        // The default of -1 tells a timer cleared to 0 apart from a missing key.
        assertEquals(0, SharedPrefs.getInstance(app, "f4-app").getLong("park_time", -1));
        // Another 30 s is longer than the eight 3 s plays an unstopped alert needs, so a stopped
        // alert is shown to post no notification later.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void unstoppedAlertPlaysEightTimesThenNotifies() throws Exception {
        ActivityController<ParkingAlertActivity> alert = Robolectric.buildActivity(ParkingAlertActivity.class,
                alarmGoesOff(System.currentTimeMillis())).setup();
        // Eight plays of 3 s take 24 s, so at 22 s the alert is still up; the next 3 s bring the
        // total to 25 s, past the eighth play.
        ShadowLooper.idleMainLooper(22, TimeUnit.SECONDS);
        assertFalse(alert.get().isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(alert.get().isFinishing());
        // The alert that ends by itself leaves notification 4 with the time-up text.
        assertEquals(app.getString(R.string.park_time_up), shadowOf(notifications.getNotification(4)).getContentText().toString());
    }

    @Test
    public void broadcastMoreThanFiveMinutesLateShowsNothing() throws Exception {
        // The park time is 5 min and 1 s in the past, so this broadcast is late enough that no
        // activity starts and alarmGoesOff returns null.
        assertNull(alarmGoesOff(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
    }
}

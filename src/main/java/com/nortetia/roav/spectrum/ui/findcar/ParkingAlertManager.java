/*
 * Plays the parking alert melody through one AudioPlayer on the music stream and schedules the
 * alarm that triggers it. Playback restarts itself from the player's stop callback until the
 * melody has played eight times or cancelAlert is called. Only then is onStopped forwarded to
 * listeners, while preparing, progress and start callbacks are forwarded at once. The alarm is a
 * broadcast PendingIntent to ParkingTimeReceiver that setAlertClock creates and cancelAlarmClock
 * finds again by the same action and class. One shared instance is created on the first
 * getInstance call.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.MediaSource;
import com.nortetia.roav.player.PlaybackCallback;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.util.ArrayList;

public class ParkingAlertManager {

    private final Context context = VivaApplication.getAppContext();

    private boolean alertCancelled; // set when the alert playback is cancelled

    private AlarmManager alarmManager;

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and each removeListener
     * call drops one occurrence.
     */
    private ArrayList<PlaybackCallback> listeners = new ArrayList();

    private final AudioPlayer alertPlayer;

    /**
     * Counts completed plays since the last startPlayingAlert.
     */
    private int playCount;

    private ParkingAlertManager() {
        this.alertPlayer = new AudioPlayer(context, AudioManager.STREAM_MUSIC);
        alertPlayer.setCallback(new PlaybackCallback() {
            @Override
            public void onPreparing(String mediaId) {
                for (PlaybackCallback listener : listeners) {
                    listener.onPreparing(mediaId);
                }
            }

            @Override
            public void onProgress(String mediaId, long duration, long position, int percent) {
                for (PlaybackCallback listener : listeners) {
                    listener.onProgress(mediaId, duration, position, percent);
                }
            }

            @Override
            public void onError(String mediaId, Exception e) {

            }

            @Override
            public void onStarted(String mediaId) {
                AppLogger.debug("ParkingTimeAlert", "onPlayStart" + System.currentTimeMillis());
                for (PlaybackCallback listener : listeners) {
                    listener.onStarted(mediaId);
                }
            }

            @Override
            public void onStopped(String mediaId) {
                //loop play
                AppLogger.debug("ParkingTimeAlert", "onPlayStop" + System.currentTimeMillis() + "playTimes" + playCount+"hasCancelPlaying"+alertCancelled);

                playCount++;
                // Trace: startPlayingAlert sets the count to 0 and plays once. Each stop
                // increments the count and replays while the count is below 8, so the eighth stop
                // (count 8) notifies listeners instead. A cancelled flag ends the loop at the next
                // stop.
                if (!alertCancelled&&playCount <8) {
                    playAlertSound();
                } else {
                    for (PlaybackCallback listener : listeners) {
                        listener.onStopped(mediaId);
                    }
                }
            }
        });
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    }


    public static ParkingAlertManager getInstance() {
        return ParkingAlertHolder.instance;
    }


    private void playAlertSound() {
        MediaSource media = MediaSource.fromRawResource(R.raw.med_system_alerts_melodic_02);
        // Each play starts the raw resource from position 0.
        this.alertPlayer.play(media.uri, 0L);
    }

    public void startPlayingAlert() {
        AppLogger.debug("ParkingTimeAlert", "startPlayingAlert" + System.currentTimeMillis());
        // Resetting both fields lets a new alert run a full cycle even after an earlier one was
        // cancelled or finished.
        alertCancelled = false;
        playCount = 0;
        playAlertSound();
    }


    public void setAlertClock(long timeInMillis) {
        AppLogger.debug("ParkingTimeAlert", "setAlertClock" + (System.currentTimeMillis() - timeInMillis));
        Intent i = new Intent("com.nortetia.roav.charger.parkingNotify.ALERT");
        i.setClass(context, ParkingTimeReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending alert, so only one
        // alarm is ever scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // One specific device model on API 23 gets the inexact set call; every other device uses
        // an exact alarm.
        if ("ZTE C2016".equals(Build.MODEL) && Build.VERSION.SDK_INT == 23) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the alarm fires at the exact wall-clock time even while the
            // device is idling in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        }
    }

    public void addListener(PlaybackCallback listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void cancelAlert() {
        // The flag is set before stopping, so any stop callback that follows notifies listeners
        // rather than replaying.
        alertCancelled = true;
        alertPlayer.stop();
    }

    public void removeListener(PlaybackCallback listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Cancels the pending parking alert alarm, if one is set.
     */
    public void cancelAlarmClock() {

        if (alarmManager != null) {
            Intent i = new Intent("com.nortetia.roav.charger.parkingNotify.ALERT");
            i.setClass(context, ParkingTimeReceiver.class);
            // FLAG_NO_CREATE returns null when no matching alert is pending, so cancelling with
            // nothing scheduled does nothing.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE);
            if (pi != null) {
                alarmManager.cancel(pi);
            }
        }

    }




    /**
     * Initialised on first access, so the player and alarm service are obtained only when the
     * manager is first needed.
     */
    private static class ParkingAlertHolder {
        static ParkingAlertManager instance = new ParkingAlertManager();
    }

}

/*
 * Schedules wake-up alarms aimed at AutoConnectReceiver for periodic reconnect attempts. Only one
 * alarm exists at a time: every schedule and cancel builds the same broadcast PendingIntent, and
 * alarmScheduled and connectAlarmTime mirror what was last set. pollConnect runs a connect attempt
 * and schedules the next poll, so polls keep repeating until cancelAlarm. In the background both
 * the interval and the retry count are smaller.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nortetia.roav.bluetooth.queue.BleLogger;

class PollConnectAlarm {

    private Context context;
    private boolean alarmScheduled = false;
    private final BleManager manager;
    /**
     * Absolute time on the elapsedRealtime clock, matching ELAPSED_REALTIME_WAKEUP; reset to 0 on
     * cancel.
     */
    private long connectAlarmTime;

    PollConnectAlarm(Context context) {
        this.context = context;
        manager = BleManager.getInstance();
    }

    private void scheduleAlarm(long notifyTime) {
        // Stored before the AlarmManager check. If no AlarmManager is available, cancelAlarm runs
        // and the scheduled flag ends up false, so getAlarmTime reports 0.
        connectAlarmTime = notifyTime;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        BleLogger.debug("startPollConnectInner notify" + notifyTime);
        if (am == null) {
            cancelAlarm();
        } else {
            alarmScheduled = true;
            Intent i = new Intent("com.nortetia.roav.charger.spectrum.autoconnect");
            i.setClass(context, AutoConnectReceiver.class);
            // Request code 0 and the same explicit intent give the same PendingIntent identity
            // each time, and FLAG_CANCEL_CURRENT cancels the previous one, so setting a new alarm
            // replaces any earlier one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            BleLogger.debug("has startConnAlarm");
            // One device model on API 23 gets the inexact set. Other API 23+ devices use
            // setExactAndAllowWhileIdle so the alarm also fires in Doze, and older versions use
            // setExact.
            if ("ZTE C2016".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pIntent);
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pIntent);
            }
        }

    }

    private void schedulePoll() {
        BleLogger.debug("startPollConnectInner");
        // Example: in the foreground at elapsedRealtime 300000 ms the alarm goes to 420000. In the
        // background the 60000 ms interval gives 360000.
        long interval = 120000L;
        if(!AppForegroundTracker.getInstance().isForeground()){
            interval = 60000L;
        }
        String address = manager.getDeviceAddress();
        // With no known device address nothing is scheduled, and alarmScheduled keeps its old
        // value.
        if(address != null) {
            scheduleAlarm(SystemClock.elapsedRealtime() + interval);
        }
    }

    void startPollConnect() {
        BleLogger.debug("startPollConnect");
        // Does nothing while an alarm is pending, so repeated calls never push the next poll
        // later.
        if (!alarmScheduled) {
            schedulePoll();
        }
    }

    void restartAlarm(long notifyTime) {
        BleLogger.debug("startConnAlarm:" + notifyTime);
        if (alarmScheduled) {
            cancelAlarm();
        }
        scheduleAlarm(notifyTime);
    }

    void cancelAlarm() {
        BleLogger.debug("cancelPollConnect " + alarmScheduled);
        // A no-op unless this object set an alarm. The PendingIntent is rebuilt with the same
        // identity so that AlarmManager.cancel can match it.
        if (alarmScheduled) {
            alarmScheduled = false;
            connectAlarmTime = 0L;
            Intent i = new Intent("com.nortetia.roav.charger.spectrum.autoconnect");
            i.setClass(context, AutoConnectReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            BleLogger.debug("pendingIntent:" + (pIntent == null) + "am:" + (am == null));
            if (pIntent != null && am != null) {
                am.cancel(pIntent);
            }
        }
    }

    boolean isAlarmScheduled() {
        return alarmScheduled;
    }

    void pollConnect() {
        BleLogger.debug("doPollConnect");
        // 3 connect attempts in the foreground, 1 in the background.
        int connectRetryTime = AppForegroundTracker.getInstance().isForeground() ? 3 : 1;

        manager.startServiceConnect(connectRetryTime);
        // Calls schedulePoll directly rather than startPollConnect. alarmScheduled may still be
        // true from the previous alarm, and startPollConnect's guard would then skip scheduling.
        schedulePoll();
    }

    /**
     * Returns 0 when no alarm is pending, which BleManager.isAutoConnectFailed treats as "no
     * alarm".
     */
    long getAlarmTime(){
        return alarmScheduled ? connectAlarmTime : 0;
    }
}

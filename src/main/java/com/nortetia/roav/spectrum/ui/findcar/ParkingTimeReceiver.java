/*
 * Broadcast receiver that opens ParkingAlertActivity as a new task when a parking time is stored
 * and the current time is no more than five minutes past it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class ParkingTimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.debug("ParkingTimeAlert", "onReceive");
        long time = SharedPrefs.getInstance(context, "f4-app").
                getLong("park_time", 0);
        // 1000 * 60 * 5 is 300000 ms. A stored value of 0 means no timer is set, and a time that
        // is still in the future also passes this check.
        if (time != 0 && System.currentTimeMillis() - time <= (1000 * 60 * 5)) {
            Intent showAlertIntent = new Intent(context, ParkingAlertActivity.class);
            showAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showAlertIntent);
        }
    }
}

/*
 * Full-screen alarm shown when the parking timer ends. onCreate shows the screen over the lock
 * screen and turns it on, starts alert playback through the shared ParkingAlertManager and
 * registers a callback. When playback stops, the callback posts a notification that opens
 * HomeActivity and then closes the screen. However the screen closes, onDestroy clears the stored
 * park_time and cancels the alert.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.player.PlaybackCallback;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.AppInitializer;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class ParkingAlertActivity extends BaseRoavVivaActivity {
    private ParkingAlertManager alarmTimer;
    private AlertCallback alertCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_park_notify;
    }

    @OnClick(R.id.alert_stop)
    public void cancelAlert() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(simpleName, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AppInitializer.init(getApplicationContext());
        alarmTimer = ParkingAlertManager.getInstance();
        alarmTimer.startPlayingAlert();
        alertCallback = new AlertCallback();
        alarmTimer.addListener(alertCallback);
    }

    @Override
    protected void onDestroy() {
        // Resetting park_time to 0 means ParkingTimeReceiver will not open this screen again for
        // the same timer.
        super.onDestroy();
        SharedPrefs.getInstance(this, "f4-app").
                putLong("park_time", 0).commit();
        // The callback is unregistered first, so it is no longer attached when cancelAlert runs.
        alarmTimer.removeListener(alertCallback);
        alarmTimer.cancelAlert();
    }

    /**
     * Only onStopped acts; the other playback events are ignored.
     */
    class AlertCallback implements PlaybackCallback {

        @Override
        public void onPreparing(String typeTag) {

        }

        @Override
        public void onProgress(String typeTag, long duration, long progress, int percentage) {

        }

        @Override
        public void onError(String typeTag, Exception e) {

        }

        @Override
        public void onStarted(String typeTag) {

        }

        @Override
        public void onStopped(String typeTag) {
            Intent intent = new Intent(ParkingAlertActivity.this, HomeActivity.class);
            // FLAG_CANCEL_CURRENT cancels any existing matching pending intent with request code 0
            // before creating a new one, so the notification always carries a fresh intent.
            PendingIntent contentIntent = PendingIntent.getActivity(ParkingAlertActivity.this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            UiHelper.showNotification(4, "RoavAlert", getString(com.nortetia.roav.cache.R.string.app_name), getString(R.string.park_time_up), contentIntent);
            finish();
        }
    }
}

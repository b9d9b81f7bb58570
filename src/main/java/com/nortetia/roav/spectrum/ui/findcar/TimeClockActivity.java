/*
 * Counts down to the parking end time stored under park_time and lets the user cancel the timer. A
 * Timer ticks once a second on its own thread, formats the remaining milliseconds and posts the
 * text to the UI thread. Once the end time has passed, the timer stops and the screen closes.
 * Cancelling clears park_time, cancels the alarm clock and posts TimeEvent(0).
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.findcar.event.TimeEvent;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TimeClockActivity extends BaseRoavVivaActivity {
    private Timer timer;
    private CountdownTask countdownTask;
    private long endTime;
    private SharedPrefs prefs;
    private boolean fromSetting = false;


    @BindView(R.id.time_last)
    TextView timeLast;

    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // remaining is the end time minus now; for example, 90000 means 90 seconds are left.
            // It goes negative only after the end time, and at that point the timer stops.
            long remaining = endTime - System.currentTimeMillis();
            if (remaining < 0) {
                timer.cancel();
                finish();
            } else {
                String remainStr = TimeFormatter.formatDuration(remaining);
                showRemaining(remainStr);
            }
        }
    }

    private void showRemaining(String time) {
        // This is called from the Timer thread, so the text update is handed to runOnUiThread.
        runOnUiThread(TimeTextRunnable.create(this, time));
    }

    final void setTimeText(String time) {
        timeLast.setText(time);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_clock;
    }


    @OnClick(R.id.cancel)
    public void cancelTime() {
        SharedPrefs.getInstance(this, "f4-app").
                putLong("park_time", 0).commit();
        ParkingAlertManager.getInstance().cancelAlarmClock();
        EventBus.getDefault().post(new TimeEvent(0));
        finish();
    }

    @OnClick(R.id.continue_clock)
    public void continueClock() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        prefs = SharedPrefs.getInstance(getApplicationContext(), "f4-app");
        endTime = prefs.getLong("park_time", 0);
        long now = System.currentTimeMillis();
        // When the stored end time is 0 or already past, no timer is created and the text stays as
        // the layout set it.
        if (endTime > now) {
            timer = new Timer();
            countdownTask = new CountdownTask();
            timer.scheduleAtFixedRate(countdownTask, 0, 1000);
        }
        getSupportActionBar().hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no countdown started; cancel stops any further ticks after the screen
        // is gone.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }
}

/*
 * Lets the user pick an hour and minute duration for a parking timer. Confirming turns the picked
 * strings into an absolute end time in milliseconds, stores it under park_time, sets the alarm
 * clock through ParkingAlertManager, posts TimeEvent with that time and opens TimeClockActivity in
 * place of this screen. The listeners on both pickers stop a zero hour from being paired with a
 * zero minute.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.findcar.event.TimeEvent;
import com.nortetia.roav.spectrum.ui.view.NumberPickerView;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class TimeSettingActivity extends BaseRoavVivaActivity {

    @BindView(R.id.hour_picker)
    NumberPickerView hourPicker;

    @BindView(R.id.minus_picker)
    NumberPickerView minusPicker;

    @BindView(R.id.set_up_time)
    TextView setUpTime;

    private long endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_setting;
    }

    @OnClick(R.id.cancel)
    public void cancelSet() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The minute picker starts at 1 with setAllZero(false), the same state the hour listener
        // sets for an hour of 0.
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);

        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (newVal == 0) { //hour is 0, minute can not be 0
                    minusPicker.setAllZero(false);
                    // Moving the hour back to 0 while the minute reads 0 bumps the minute to 1, so
                    // 1 h 0 min becomes 0 h 1 min.
                    if (minusPicker.getValue() == 0) {
                        minusPicker.setValue(1);
                    }
                } else {
                    minusPicker.setAllZero(true);
                }

                // An hour of exactly 1 uses the hour string, and any other value uses hour_hint.
                if (newVal == 1) {
                    hourPicker.setHintText(getString(R.string.hour));
                } else {
                    hourPicker.setHintText(getString(R.string.hour_hint));
                }
            }
        });

        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

                int hourV = hourPicker.getValue();
                AppLogger.debug(simpleName, "minusPicker onValueChange:" + newVal + "hourPickerValue:" + hourV);
                // Scrolling the minute to 0 while the hour is 0 is undone: 100 ms later the
                // inherited handler resets the minute to 1.
                if (newVal == 0 && hourV == 0) {
                    AppLogger.debug(simpleName, "set minus value 1");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            minusPicker.setValue(1);
                        }
                    }, 100);

                }
            }
        });
    }


    @OnClick(R.id.set_up_time)
    public void setupTime() {
        endTime = 0;
        try {
            // Example: picker contents "1" and "30" give 3600000 + 1800000 = 5400000 ms, which is
            // then added to the current time.
            endTime = Integer.parseInt(hourPicker.getContentByCurrValue()) * 3600 * 1000;
            endTime = endTime + Integer.parseInt(minusPicker.getContentByCurrValue()) * 60 * 1000 + System
                    .currentTimeMillis();
        } catch (Exception e) {
            // Content that is not a number leaves the screen open with nothing stored.
            return;
        }
        // A total duration of zero gives an end time no later than now, so the screen just closes
        // without storing a timer.
        if (endTime > System.currentTimeMillis()) {
            SharedPrefs.getInstance(this, "f4-app").
                    putLong("park_time", endTime).commit();
            ParkingAlertManager.getInstance().setAlertClock(endTime);
            EventBus.getDefault().post(new TimeEvent(endTime));
            openClock();
        } else {
            finish();
        }
    }

    private void openClock() {
        Intent showClock = new Intent(this, TimeClockActivity.class);
        showClock.putExtra("from_setting", true);
        // from_setting tells TimeClockActivity it was opened from here, and finish removes this
        // screen from the back stack.
        startActivity(showClock);
        finish();
    }
}

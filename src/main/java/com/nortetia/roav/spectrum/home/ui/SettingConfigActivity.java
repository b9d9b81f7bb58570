/*
 * Settings screen for auto-connect intervals and location parameters, all kept in the "f4-app"
 * SharedPrefs. onCreate opens settingsStore before calling the init methods. Each init method
 * reads the current value, writes it into an input, and attaches a click handler that parses the
 * input and writes it back. Values stored in milliseconds are shown and typed in seconds and
 * multiplied by 1000 on save. The accuracy value is stored as typed and also written straight into
 * LocationUtils.accuracyThreshold. Each handler checks input its own way.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.f3ui.views.CheckableImageView;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.toast.ToastUtils;

public class SettingConfigActivity extends BaseRoavVivaActivity {
    @BindView(R.id.visible_interval)
    EditText visibleInterval;
    @BindView(R.id.back_interval)
    EditText backInterval;
    @BindView(R.id.visible_interval_setting)
    Button visibleIntervalSetting;
    @BindView(R.id.back_interval_setting)
    Button backIntervalSetting;
    @BindView(R.id.locating_time)
    EditText locatingTime;
    @BindView(R.id.locating_time_setting)
    Button locatingTimeSetting;
    @BindView(R.id.location_accurate)
    EditText locationAccurate;
    @BindView(R.id.location_accurate_setting)
    Button locationAccurateSetting;
    @BindView(R.id.location_back_interval)
    EditText locationBackInterval;
    /**
     * Null until onCreate opens it; every init method and handler reads or writes through it.
     */
    private SharedPrefs settingsStore;
    @BindView(R.id.back_location_req_switch)
    CheckableImageView backLocationReqSwitch;
    /**
     * Mirrors the stored processStateWhenLocating flag; true is shown as "foreground".
     */
    private boolean isForeground;
    private Button processStateButton;

    /**
     * Flips the flag, saves the new value under processStateWhenLocating, and relabels the button
     * to match.
     */
    final void toggleProcessState(View v) {
        isForeground = !isForeground;
        settingsStore.putBoolean("processStateWhenLocating", isForeground).commit();
        String text = isForeground ? "foreground" : "background";
        processStateButton.setText(text);
        ToastUtils.showToast(SettingConfigActivity.this, "success switch process State");
    }

    private void initProcessState(){
        processStateButton = findViewById(R.id.locating_state);
        // Defaults to true, so with nothing stored the button reads "foreground".
        isForeground = settingsStore.getBoolean("processStateWhenLocating", true);
        String text = isForeground ? "foreground" : "background";
        processStateButton.setText(text);
        processStateButton.setOnClickListener(SettingConfigClickListener.create(this));
    }

    private void initBackLocationRequest(){
        // Defaults to true; the switch shows the stored value before its listener is attached.
        boolean isBackRequest = settingsStore.getBoolean("isBackGroundLocationRequestRun", true);
        backLocationReqSwitch.setChecked(isBackRequest);
        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle runs first, so isChecked returns the new state that is then saved.
                backLocationReqSwitch.toggle();
                settingsStore.putBoolean("isBackGroundLocationRequestRun", backLocationReqSwitch.isChecked()).commit();
                ToastUtils.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }

    private void initBackLocationInterval(){
        // Stored in milliseconds as a long with a default of 60000, shown as 60 seconds.
        long backLocationRequestInterval = settingsStore.getLong("backGroundLocationRequestInterval", 60*1000L);
        locationBackInterval.setText(String.valueOf(backLocationRequestInterval/1000));
        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval = 0;
                try {
                    // The seconds are multiplied by 1000 before any check, e.g. "5" becomes 5000;
                    // empty or unparsable input leaves 0.
                    interval = Integer.parseInt(locationBackInterval.getText().toString().trim())*1000;
                }catch (Exception e){
                    // ignore
                }
                // Zero returns silently, with no toast.
                if (interval == 0) return;
                // The limit is in milliseconds: "2" gives 2000, which is not above 2000 and is
                // refused, so the smallest accepted entry is 3 seconds. Negative entries also
                // reach the refusal toast.
                if (interval > 2000){
                    // Saved with apply, while the other handlers here use commit.
                    settingsStore.putLong("backGroundLocationRequestInterval", interval).apply();
                    Toast.makeText(SettingConfigActivity.this, "success set back location Interval ", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(SettingConfigActivity.this, "back Interval need longer than 2 seconds", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initLocatingAccurate() {
        // Stored as typed, default 100, with no unit conversion.
        int locatingAccurate = settingsStore.getInt("LOCATING_ACCURATE", 100);
        locationAccurate.setText(String.valueOf(locatingAccurate));
        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accurateTemp = 0;
                try {
                    accurateTemp = Integer.parseInt(locationAccurate.getText().toString().trim());
                }catch (Exception e){
                    // ignore
                }
                // Any non-zero value is saved, negatives included; 0 from empty or bad input is
                // dropped without a toast.
                if (accurateTemp != 0){
                    settingsStore.putInt("LOCATING_ACCURATE", accurateTemp).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                    // Besides the store, the value is written straight into the static
                    // LocationUtils.accuracyThreshold.
                    LocationUtils.accuracyThreshold = accurateTemp;
                }
            }
        });
    }

    private void initLocatingTime() {
        // Stored in milliseconds with a default of 15000 and shown as 15; integer division drops
        // any remainder, so 15500 would also show as 15.
        int locatingTimeTemp = settingsStore.getInt("LOCATING_TIME", 15000);
        locatingTimeTemp = locatingTimeTemp/1000;
        locatingTime.setText(String.valueOf(locatingTimeTemp));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the EditText field, hence the qualified
                // SettingConfigActivity.this.locatingTime below.
                int locatingTime = 0;
                try {
                    locatingTime = Integer.parseInt(SettingConfigActivity.this.locatingTime.getText().toString().trim());
                }catch (Exception e){
                    // Empty or unparsable input stores nothing and shows no toast.
                    return;
                }
                // There is no range check here. "20" stores 20000.
                settingsStore.putInt("LOCATING_TIME", locatingTime*1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBackAutoConnectInterval(){
        // Stored in milliseconds and shown in seconds. The default shows as 120.
        int backTime = settingsStore.getInt("backAutoConnectInterval", 120 * 1000) / 1000;
        backInterval.setText(String.valueOf(backTime));
        findViewById(R.id.back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int waitInterval = 0;
                try {
                    String res = backInterval.getText().toString().trim();
                    waitInterval = Integer.parseInt(res);
                }catch (Exception e){
                    // no-op
                }
                // Empty or bad input parses to 0 and also gets this toast; 20 itself is accepted
                // and stored as 20000.
                if (waitInterval<20){
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                }else {
                    settingsStore.putInt("backAutoConnectInterval", waitInterval*1000).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initVisibleAutoConnectInterval(){
        // Stored in milliseconds and shown in seconds, like the back interval.
        int visibleTime = settingsStore.getInt("visibleAutoConnectInterval", 60 * 1000) / 1000;
        visibleInterval.setText(String.valueOf(visibleTime));
        findViewById(R.id.visible_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int waitInterval = 0;
                try{
                    String res = visibleInterval.getText().toString().trim();
                    waitInterval = Integer.parseInt(res);
                }catch (Exception e){
                    // no-op
                }
                // Same rule as the back interval: anything below 20 seconds, empty input included,
                // is refused, and 20 or more is stored times 1000.
                if (waitInterval<20){
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                }else {
                    settingsStore.putInt("visibleAutoConnectInterval", waitInterval*1000).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the init calls, which all read from settingsStore.
        settingsStore = SharedPrefs.getInstance(this, "f4-app");
        initVisibleAutoConnectInterval();
        initBackAutoConnectInterval();
        initLocatingTime();
        initLocatingAccurate();
        initBackLocationRequest();
        initBackLocationInterval();
        initProcessState();
    }
}

/*
 * Shows and edits the device settings screen: parking notification, distance unit, auto-connect,
 * battery saver, LED, alert ring and firmware update. ButterKnife binds the views in onCreateView.
 * onViewCreated then loads each switch's state from shared preferences or device prefs and creates
 * the presenter, and onDestroyView releases the presenter before unbinding. Parking notification,
 * auto-connect and distance unit are stored directly here. LED, battery saver, alert ring and
 * update checks go through the presenter, which reports back through the SettingView methods. The
 * alert ring button is enabled only while the LED is on, and changing it depends on the firmware
 * version.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;
import com.nortetia.roav.spectrum.f3ui.views.CheckableImageView;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.nortetia.roav.spectrum.ota.OtaUpdateManager;
import com.nortetia.roav.spectrum.ota.UpdateInfo;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.util2.ConnectionCache;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.toast.ToastUtils;

public class F3SettingFragment extends HomeSubFragment implements SettingView {
    /**
     * Firmware version codes below this count as too old to change the alert ring setting; see
     * isFirmwareTooOld.
     */
    private static final int NEW_VERSION = 1008000;

    @BindView(R.id.parking_notify_switch)
    CheckableImageView parkingNotifySwitch;
    @BindView(R.id.distance_unit_selector)
    AndroidSegmentedControlView distanceUnitSelector;
    @BindView(R.id.settings_firmware_version_text)
    TextView settingsFirmwareVersionText;
    @BindView(R.id.iv_update_device_red_dot)
    ImageView ivUpdateDeviceRedDot;
    @BindView(R.id.led_switch)
    CheckableImageView ledSwitch;
    @BindView(R.id.auto_record)
    CheckableImageView batterySaverSwitch;
    @BindView(R.id.settings_auto_connect)
    FrameLayout settingsAutoConnect;
    @BindView(R.id.alert_button)
    CheckableImageView alertButton;
    @BindView(R.id.settings_auto_connect_text)
    TextView settingsAutoConnectText;
    @BindView(R.id.auto_connect_switch)
    CheckableImageView autoConnectSwitch;
    @BindView(R.id.alert_explain)
    TextView alertExplain;

    /**
     * Source of the distance unit, read once in onViewCreated and written on each selector change.
     */
    private ParkingLocationStore distanceUnitManager;
    /**
     * The "f4-app" preferences that hold the auto-connect and parking notification flags.
     */
    private SharedPrefs preferences;
    private F3SettingPresenter presenter;
    /**
     * Replaced on each showLoading call; hideLoading dismisses whichever dialog was created last.
     */
    private ProgressDialog progressDialog;
    Unbinder unbinder;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_f3_settings;
    }

    @Override
    public void showUpdateInfo(UpdateInfo update) {
        UpdateDeviceActivity.startFromUpdateInfo(getActivity(), update);
    }

    @Override
    public void showFirmwareVersion(String firmwareVersion) {
        settingsFirmwareVersionText.setText(firmwareVersion);
    }

    @Override
    public void showNeedUpdate(boolean hasFirmwareToUpdate) {
        ivUpdateDeviceRedDot.setVisibility(hasFirmwareToUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(final String msg) {
        runOnUi(new Runnable() {
            public void run() {
                ToastUtils.showLongToast(getActivity(), msg);
            }
        });
    }

    @Override
    public void showLedState(boolean on) {
        // Applies an LED state reported by the presenter: updates the cached flag and the LED
        // switch, and enables and brightens the alert button only when the LED is on.
        this.ledEnabled = on;
        ledSwitch.setChecked(on);
        alertButton.setEnabled(on);
        updateAlertVisuals(on);
    }

    @OnClick(R.id.parking_notify_switch)
    public void switchParkNotify() {
        // The switch is toggled first, and its new state is what gets stored.
        parkingNotifySwitch.toggle();
        boolean checked = parkingNotifySwitch.isChecked();
        preferences.putBoolean("showParkingNotification", checked).commit();

    }

    @OnClick(R.id.auto_record)
    public void changeBatterySave() {
        // Turning the saver on needs confirmation in a dialog, while turning it off happens at
        // once. Cancelling the dialog leaves the switch unchanged, since only the positive button
        // toggles.
        if (!batterySaverSwitch.isChecked()) {
            new MaterialDialog.Builder(getActivity()).title(getString(R.string.notice)).content(getString(R.string.battert_save_notice)).positiveText(getString(R.string.turn_on)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                    toggleBatterySaver();
                }
            }).negativeText(getString(R.string.cancel)).show();

        } else {
            toggleBatterySaver();
        }

    }

    @OnClick(R.id.ota_update_container)
    public void checkAndUpdateOta() {
        AnalyticsTracker.trackEvent("Settings", "Settings_Upgrade_Click");
        presenter.checkForUpdate();
    }

    @Override
    public void showLoading() {
        // Each call builds a new dialog that cannot be closed with Back or an outside touch, so
        // only hideLoading closes it.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage("Checking...");
        this.progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Precondition: showLoading has run, since progressDialog is null until then.
        this.progressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding here, before onViewCreated, fills the @BindView fields that onViewCreated reads;
        // the returned Unbinder is kept for onDestroyView.
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated creates the presenter for every view, so it is only null here when
        // onViewCreated never ran.
        if (this.presenter != null) {
            this.presenter.release();
        }
        // Release comes first so the presenter is released while the view fields are still set; a
        // second unbind would throw.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = SharedPrefs.getInstance(getContext(), "f4-app");
        distanceUnitManager = ParkingLocationStore.getInstance();
        // The stored unit is selected before the listener is attached, so this initial selection
        // is not passed to onDistanceUnitChanged.
        distanceUnitSelector
                .setSelectedItem(distanceUnitManager.getDistanceUnit());
        distanceUnitSelector
                .setOnSelectionChangedListener(DistanceUnitListener.of(this));
        // Auto-connect defaults to on when it was never saved.
        boolean autoConnect = preferences.getBoolean("IsAutoConnect", true);
        // When auto-connect is on and keep-alive has been triggered with a primary task, a text
        // replaces the switch and tapping the row opens the keep-alive guide.
        if (autoConnect && KeepAliveManager.getInstance().isKeepAliveTriggered() && KeepAliveManager.getInstance().hasPrimaryTask()) {
            settingsAutoConnectText.setVisibility(View.VISIBLE);
            autoConnectSwitch.setVisibility(View.GONE);
            settingsAutoConnect.setOnClickListener(KeepAliveGuideClickListener.of(this));
        }
        // The switch still gets its state and click listener even when it was hidden above.
        autoConnectSwitch.setChecked(autoConnect);
        autoConnectSwitch.setOnClickListener(AutoConnectClickListener.of(this));
        // Battery saver defaults to off and is read with MODE_MULTI_PROCESS from its own file,
        // unlike the other flags.
        boolean batterySaver = SharedPrefs.getInstance(getContext(), "f4-app-multi-process", Context.MODE_MULTI_PROCESS).getBoolean("batterySaver", false);
        batterySaverSwitch.setChecked(batterySaver);
        boolean showParkingNotification = preferences.getBoolean("showParkingNotification", true);
        parkingNotifySwitch.setChecked(showParkingNotification);
        // LED and alert ring states come from the device prefs and default to on; the alert button
        // is then enabled and drawn to match the LED.
        ledEnabled = DeviceSpHelper.getDevicePrefs(getContext()).getBoolean("isLEDOpen", true);
        ledSwitch.setChecked(ledEnabled);
        alertRingEnabled = DeviceSpHelper.getDevicePrefs(getContext()).getBoolean("isOpenAlertRing", true);
        alertButton.setChecked(alertRingEnabled);
        this.presenter = new SettingPresenter(this);
        alertButton.setEnabled(ledEnabled);
        updateAlertVisuals(ledEnabled);
    }

    /**
     * Called by AutoConnectClickListener. Saves the new state, then starts or stops both the
     * keep-alive service and BLE auto-connect polling to match.
     */
    void toggleAutoConnect(View v) {
        autoConnectSwitch.toggle();
        boolean checked = autoConnectSwitch.isChecked();
        autoConnectSwitch.setChecked(checked);
        preferences.putBoolean("IsAutoConnect", checked).apply();
        if (checked) {
            KeepAliveManager.getInstance().startKeepAliveService();
            BleManager.getInstance().enablePollAutoConnect();
        } else {
            KeepAliveManager.getInstance().stopKeepAliveService();
            BleManager.getInstance().disablePollAutoConnect();
        }

    }

    /**
     * Opens the update screen from a cached response, passing the firmware version code
     * OtaUpdateManager currently knows plus the full package's version, checksum, name, path and
     * size. response.full_package must be non-null, which fetchCachedUpdate checks.
     */
    private void launchFirmwareUpdate(UpdateDataResponse response) {
        int versionCode = OtaUpdateManager.getInstance().getFirmwareVersionCode();
        UpdateDeviceActivity.startWithParams(getActivity(), true, true, versionCode, response.app_version,
                response.full_package.file_md5, response.full_package.file_name,
                response.full_package.file_path, response.full_package.file_size);
    }


    final void onDistanceUnitChanged(String oldUnit, String newUnit) {
        // Only the first entry of R.array.distance_units maps to feet. Every other label maps to
        // meters, and oldUnit is ignored.
        String choice = getResources().getStringArray(R.array.distance_units)[0];
        boolean isNotChoice = !choice.equals(newUnit);
        distanceUnitManager.setDistanceUnit(isNotChoice ? ParkingLocationStore.UNIT_METERS : ParkingLocationStore.UNIT_FEET);
    }

    /**
     * Called by KeepAliveGuideClickListener to open the keep-alive guide web screen.
     */
    void openKeepAliveGuide(View v) {
        startActivity(new Intent(getActivity(), KeepAliveGuideWebActivity.class));
    }

    /**
     * Mirrors the alert button's checked state. It is replaced from device prefs in onViewCreated
     * and changed by switchAlertRemind or the disable dialog.
     */
    private boolean alertRingEnabled = true;
    /**
     * Cached LED state, taken from device prefs or from showLedState.
     */
    private boolean ledEnabled;

    /**
     * Full opacity when the LED is on. Otherwise the icon is drawn at 77 of 255 and the text at
     * 0.3, both about 30 percent.
     */
    private void updateAlertVisuals(boolean isOpen) {
        if (isOpen) {
            alertButton.setImageAlpha(255);
            alertExplain.setAlpha(1);
        } else {
            alertButton.setImageAlpha(77);
            alertExplain.setAlpha(0.3f);
        }
    }

    @OnClick(R.id.alert_button)
    public void switchAlertRemind() {
        // Old firmware blocks the change entirely: the update dialog is shown and alertRingEnabled
        // stays as it was. Otherwise enabling happens at once, while disabling needs confirmation
        // in showDisableAlertDialog.
        if (isFirmwareTooOld()) {
            showUpdateDialog();
        } else {
            if (alertRingEnabled) {
                showDisableAlertDialog();
            } else {
                alertRingEnabled = true;
                alertButton.setChecked(alertRingEnabled);
                presenter.setAlertRingEnabled(alertRingEnabled);
            }
        }
    }

    @OnClick(R.id.led_switch)
    public void switchLed() {
        //检测提醒可以设置
        ledSwitch.toggle();
        // The presenter and the alert button both follow the switch's new state; unlike
        // showLedState, this leaves ledEnabled unchanged.
        presenter.setLedEnabled(ledSwitch.isChecked());
        alertButton.setEnabled(ledSwitch.isChecked());
        updateAlertVisuals(ledSwitch.isChecked());
    }

    private void toggleBatterySaver() {
        // Flips the switch and passes its new state to the presenter. This is reached directly
        // when turning the saver off, or from the confirm dialog when turning it on.
        batterySaverSwitch.toggle();
        presenter.setBatterySaver(batterySaverSwitch.isChecked());
    }

    private boolean isFirmwareTooOld() {
        // Example: a version code of 1007999 is too old and leads to the update dialog, while
        // 1008000 or higher lets the alert ring change.
        int currentVersion = OtaUpdateManager.getInstance().getFirmwareVersionCode();
        return currentVersion < NEW_VERSION;
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.update_fime_to_change)
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fetchCachedUpdate();
                    }
                })
                .show();
    }

    private void fetchCachedUpdate() {
        // The key is the fixed prefix plus the remote device address, so each device has its own
        // cached update. With no cached response or no full package, nothing happens and no
        // message is shown.
        String dataKey = "checkUpdateKey" + DeviceSpHelper.getRemoteDeviceAddress(VivaApplication.getAppContext());
        UpdateDataResponse cachedResponse = ConnectionCache.getConnection(dataKey, new TypeToken<UpdateDataResponse>() {
        }.getType());
        if (cachedResponse != null && cachedResponse.full_package != null) {
            launchFirmwareUpdate(cachedResponse);
        }
    }

    private void showDisableAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.un_connected_reminder)
                .setMessage(R.string.un_connected_reminder_explain)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only this confirm button turns the ring off; Cancel leaves
                        // alertRingEnabled and the button as they were.
                        alertRingEnabled = false;
                        alertButton.setChecked(alertRingEnabled);
                        presenter.setAlertRingEnabled(alertRingEnabled);
                    }
                })
                .show();

    }
}

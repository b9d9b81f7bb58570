/*
 * Drives the settings screen. It pushes the firmware version, update availability and LED state
 * into a SettingView, runs a firmware update check started by the user, and passes the LED, alert
 * ring and battery saver toggles on to the controller or to preferences. The constructor reads
 * stored state and registers on the default EventBus, so release must be called when the screen
 * goes away, or the bus keeps this presenter and its view. The event handlers run on the main
 * thread. They refresh the view when charging starts, when the LED or update flag changes, or when
 * a new firmware version arrives.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.content.Context;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LedController;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LedStateEvent;
import com.nortetia.roav.spectrum.ota.OtaUpdateManager;
import com.nortetia.roav.spectrum.ota.UpdateInfo;
import com.nortetia.roav.spectrum.ota.UpdateDataEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateFlagEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargingStateEvent;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.base.util.NetworkUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class SettingPresenter implements F3SettingPresenter {
    private static final String TAG = SettingPresenter.class.getSimpleName();
    /**
     * Guards checkForUpdate against overlapping requests. It is set before the request and cleared
     * in onNext or onError.
     */
    private boolean checkingUpdate = false;
    private SharedPrefs preferences;
    private boolean ledOpen;
    private SettingView view;
    private Context context;
    private final BleManager bleManager;
    private String deviceAddress;

    /**
     * The view must already accept calls, because updateFirmwareState calls into it before this
     * constructor registers on the bus.
     */
    public SettingPresenter(SettingView view) {
        this.view = view;
        context = VivaApplication.getContext();
        preferences = SharedPrefs.getInstance(context, "f4-app");
        deviceAddress = preferences.getString("remote_device_address");
        updateFirmwareState();
        EventBus.getDefault().register(this);
        bleManager = BleManager.getInstance();
    }

    private void updateFirmwareState() {
        view.showFirmwareVersion(DeviceSpHelper.getDevicePrefs(context).getString("firmware_version"));
        boolean needUpdate = OtaUpdateManager.getInstance().isNeedUpdateFirmware();
        view.showNeedUpdate(needUpdate);
    }

    /**
     * 加载LED状态
     */
    private void loadLedState() {
        // Falls back to true when no LED state has ever been stored.
        ledOpen = DeviceSpHelper.getDevicePrefs(context).getBoolean("isLEDOpen", true);
        view.showLedState(ledOpen);
    }

    /**
     * A second call while a check is pending returns at once, with no extra request and no second
     * loading indicator. The OTA manager is marked in-OTA before the request and cleared only in
     * onError.
     */
    @Override
    public void checkForUpdate() {
        AppLogger.debug(TAG,"checkUpdate");
        if (checkingUpdate) {
            return;
        }
        checkingUpdate = true;
        view.showLoading();
        final OtaUpdateManager otaManager = OtaUpdateManager.getInstance();
        otaManager.setInOta(true);
        // Read once, so the request and the UpdateInfo use the same version code.
        final int versionCode = otaManager.getFirmwareVersionCode();
        final Subscriber<UpdateDataResponse> subscriber = new Subscriber<UpdateDataResponse>() {
            @Override
            public void onSubscribe(Subscription subscription) {
            }

            @Override
            public void onNext(UpdateDataResponse updateDataResponse) {
                AppLogger.debug(TAG,"check update onNext");
                // If the response has no full_package, the UpdateInfo still gets built, with null
                // file name, path and md5, size 0 and fullPackage false.
                String fileName = null, filePath = null, md5 = null;
                int fileSize = 0;
                boolean hasFullPackage = false;
                if (updateDataResponse.full_package != null) {
                    fileName = updateDataResponse.full_package.file_name;
                    filePath = updateDataResponse.full_package.file_path;
                    fileSize = updateDataResponse.full_package.file_size;
                    md5 = updateDataResponse.full_package.file_md5;
                    hasFullPackage = true;
                }

                UpdateInfo updateInfo = new UpdateInfo.Builder()
                        .setVersionCode(versionCode)
                        .setMd5(md5)
                        .setFileName(fileName)
                        .setFilePath(filePath)
                        .setFileSize(fileSize)
                        .setAppVersion(updateDataResponse.app_version)
                        .setFullPackage(hasFullPackage)
                        .setForceUpdate(false)
                        .build();
                view.showUpdateInfo(updateInfo);
                // Clears the guard before hiding the loading indicator, so the next checkForUpdate
                // call is accepted.
                checkingUpdate = false;
                view.hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                AppLogger.debug(TAG,"check update onNext onError");
                otaManager.setInOta(false);
                checkingUpdate = false;
                view.hideLoading();
                // Picks the toast text. With no network it reports a network problem, otherwise it
                // reports that no update is available.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    view.showToast(context.getString(R.string.network_not_available));
                } else {
                    view.showToast(context.getString(R.string.update_not_avialeble));
                }
            }

            @Override
            public void onComplete() {
            }
        };
        // The result arrives asynchronously through the subscriber above, so loading stays visible
        // until onNext or onError runs.
        otaManager.requestUpdate(versionCode, "check_active", subscriber);
    }

    @Override
    public void setLedEnabled(boolean enable) {
        // Records the requested state at once, while the LED controller carries out the actual
        // switch.
        this.ledOpen = enable;
        if (this.ledOpen) {
            LedController.getInstance().openLed();
        } else {
            LedController.getInstance().closeLed();
        }
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setBatterySaver(boolean enable) {
        // Writes to a separate multi-process preference file, not the "f4-app" one, and uses apply
        // so the write does not block the caller.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context, "f4-app-multi-process", Context.MODE_MULTI_PROCESS);
        sharedPrefs.putBoolean("batterySaver", enable).apply();
    }

    @Override
    public void setAlertRingEnabled(boolean enable) {
        if (enable) {
            LedController.getInstance().enableAlertRing();
        } else {
            LedController.getInstance().disableAlertRing();
        }
    }

    // **********************************event bus method***********************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNeedUpdate(UpdateFlagEvent updateFlagEvent) {
        // Mirrors the event's full-package flag, which can also clear the update marker.
        view.showNeedUpdate(updateFlagEvent.getFullPackage());
    }

    /**
     * Can only turn the update marker on: a response without a full_package leaves the view
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(UpdateDataEvent event) {
        if (event != null && event.getResponse() != null) {
            if (event.getResponse().full_package != null) {
                view.showNeedUpdate(true);
            }
        }
    }

    /**
     * Both this method and onCharingStateChange subscribe to ChargingStateEvent, so each charging
     * event runs both of them. Here the firmware version is read with an explicit null default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChang(ChargingStateEvent chargingEvent) {
        if (chargingEvent.isCharging()) {
            loadLedState();
            view.showNeedUpdate(OtaUpdateManager.getInstance().isNeedUpdateFirmware());
            view.showFirmwareVersion(DeviceSpHelper.getDevicePrefs(context).getString("firmware_version", null));
        }
    }

    /**
     * Applies only when charging starts, so a non-charging event leaves the view as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharingStateChange(ChargingStateEvent chargingEvent) {
        if (chargingEvent.isCharging()) {
            updateFirmwareState();
        }
    }

    /**
     * Ignores the event's contents and reads the current state from LedController.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLEDStateChange(LedStateEvent ledStateEvent) {
        ledOpen = LedController.getInstance().getLedOpen();
        view.showLedState(ledOpen);
    }

    /**
     * Shows the version carried by the event and does not write it to preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFirmwareVersion(FirmwareVersionEvent versionEvent) {
        view.showFirmwareVersion(versionEvent.getFirmwareVersion());
    }

}

/*
 * Holds home-screen logic that does not touch the UI: a firmware update check, plus app review and
 * campaign prompts driven by stored preferences. checkUpdate starts an OTA check only while the
 * BLE link is connected, the stored remote address, firmware version and hardware values are all
 * present, and the address differs from the last one checked by this presenter. checkFirstUse
 * marks first use once the saved device color is no longer the default blue, then requests the
 * review check while the review-shown flag is unset.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.checkback.CheckBackManager;
import com.nortetia.roav.spectrum.ota.OtaUpdateManager;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

/**
 * Description: 固件升级，App 评价等其它与UI无相关的逻辑类
 */

public class HomeFragmentPresenter {

    /**
     * Address last handed to the OTA check; it is null until the first check and kept per
     * presenter instance.
     */
    private String lastAddress;

    private boolean isBlueColor(int color) {
        return color == VivaApplication.getInstance().getResources().getColor(R.color.blue);
    }

    private Context getAppContext() {
        return VivaApplication.getInstance();
    }

    /**
     * 检查固件升级
     */
    public void checkUpdate() {
        AppLogger.debug("HomeFragmentPresenter", "checkUpdate");
        if (BleManager.getInstance().isConnected()) {
            String address = SharedPrefs.getInstance(getAppContext(), "f4-app").getString("remote_device_address", null);
            SharedPrefs prefs = DeviceSpHelper.getDevicePrefs(getAppContext());
            String firmware = prefs.getString("firmware_version");
            String hardWare = prefs.getString("deviceHardWare");
            AppLogger.debug("HomeFragmentPresenter", "firm" + firmware + "hardware" + hardWare);
            if (address != null && firmware != null && hardWare != null) {
                // For example, calls made with addresses A, A, B run two checks: the second A is
                // skipped, and B runs because it differs.
                if (lastAddress == null || !lastAddress.equals(address)) {
                    OtaUpdateManager.getInstance().checkUpdateForCurrentVersion();
                    AppLogger.debug("HomeFragmentPresenter", "begin to check");
                    lastAddress = address;
                }
            }
        }
    }

    /**
     * Records the first use of a function (the device color no longer being the default blue)
     * and, once used, sends the app review check if it has not been shown yet.
     */
    public void checkFirstUse() {
        Context context = getAppContext();
        SharedPrefs appPrefs = SharedPrefs.getInstance(VivaApplication.getInstance(), "f4-app");
        boolean hasUsed = appPrefs.getBoolean("hasUseFunction", false);
        int color = context.getResources().getColor(R.color.blue);
        // The default passed to getInt is blue itself, so a device with no saved color counts as
        // not yet used.
        if (!hasUsed && !isBlueColor(DeviceSpHelper.getDevicePrefs(context).getInt("set_color", color))) {
            // Once set, this flag is never cleared here, so later calls skip the color test and go
            // straight to the review check.
            appPrefs.putBoolean("hasUseFunction", true).commit();
            hasUsed = true;
        }
        if (hasUsed && !appPrefs.getBoolean("hasShowAppReview", false)) {
            CheckBackManager.getInstance().sendAppReviewCheck();
        }
    }

    public void checkCampaign() {
        CheckBackManager.getInstance().sendCampaignCheck();
    }
}

/*
 * Display operations the presenter calls on the settings screen, which cover firmware info, update
 * availability, LED state, toasts and loading.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.ota.UpdateInfo;

public interface SettingView {
    void showUpdateInfo(UpdateInfo updateInfo);

    void showFirmwareVersion(String version);

    void showNeedUpdate(boolean needUpdate);

    void showToast(String msg);

    void showLedState(boolean isLedState);

    void showLoading();

    void hideLoading();
}

package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.ota.UpdateInfo;

public interface SettingView {
    void showUpdateInfo(UpdateInfo updateInfo);

    void showFirmwareVersion(String version);

    /**
     * SettingPresenter passes whether a firmware update is needed, not a charging state.
     */
    void showChargingState(boolean b);

    void showToast(String msg);

    void showLedState(boolean isLedState);

    void showLoading();

    void hideLoading();
}

package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.ui.BaseView;

/**
 * View contract for showing a device address and a connecting state.
 */
public interface DeviceView extends BaseView {
    void showDeviceAddress(String deviceAddress);

    void showConnecting();
}

/*
 * Immutable event that carries one firmware version string, which SettingPresenter receives from
 * the EventBus and shows on its view.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.home.base.BaseModel;

public class FirmwareVersionEvent extends BaseModel {
    private String firmwareVersion;

    public FirmwareVersionEvent(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}

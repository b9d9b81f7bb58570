/*
 * Operations the settings fragment calls on its presenter: update checks, device toggles, and
 * release when the view is torn down.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

public interface F3SettingPresenter {

    void checkForUpdate();

    void release();

    void setAlertRingEnabled(boolean open);

    void setLedEnabled(boolean enabled);

    void setBatterySaver(boolean enabled);
}

/*
 * Declares how a view starts, re-windows and releases voltage history loading.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

public interface VoltagePresenter {
    void refresh();
    void setDays(int days);
    void onDestroy();
}

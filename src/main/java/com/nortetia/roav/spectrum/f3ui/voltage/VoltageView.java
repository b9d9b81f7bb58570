/*
 * Receives a presenter's latest voltage reading and reading history for display.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

public interface VoltageView {
    void showVoltage(VoltageEntity voltageEntity);
    void showVoltageList(List<VoltageEntity> voltageList);
}

/*
 * Wraps a list of VoltageEntity values as an event object. The constructor keeps the caller's list
 * reference, not a copy, so later changes to that list show through getVoltageList.
 */
package com.nortetia.roav.spectrum.f3ui.voltage.result;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

/**
 * Posted by ChargerBleController with the device's history after a reading was recorded.
 */
public class VoltageListResult {
    private List<VoltageEntity> voltageList;

    public VoltageListResult(List<VoltageEntity> voltageList) {
        this.voltageList = voltageList;
    }

    public List<VoltageEntity> getVoltageList() {
        return voltageList;
    }
}

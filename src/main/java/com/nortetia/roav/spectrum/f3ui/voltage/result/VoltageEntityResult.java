/*
 * Wraps one VoltageEntity as an event object. The constructor stores the reference as given, with
 * no null check, and the getter returns that same reference.
 */
package com.nortetia.roav.spectrum.f3ui.voltage.result;

import com.nortetia.roav.spectrum.model.VoltageEntity;

/**
 * Posted by ChargerBleController for each live voltage reading.
 */
public class VoltageEntityResult {
    private VoltageEntity voltageEntity;

    public VoltageEntityResult(VoltageEntity voltageEntity) {
        this.voltageEntity = voltageEntity;
    }

    public VoltageEntity getVoltageEntity() {
        return voltageEntity;
    }
}

/*
 * Carries a charging flag on the event bus; ChargingMonitor subscribes to it and acts only when
 * the flag differs from its last value.
 */
package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

public class ChargingStateEvent extends ResponseWrapper {
    boolean charging;

    public ChargingStateEvent(boolean charging) {
        this.charging = charging;

    }

    public boolean isCharging() {
        return charging;
    }
}

/*
 * Carries an integer charger state, which ChargingMonitor posts on the event bus for subscribers.
 */
package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

public class ChargerStateEvent extends ResponseWrapper {
    int state;

    public ChargerStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

}

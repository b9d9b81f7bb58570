/*
 * Carries a parked map location on the event bus; ChargingMonitor treats a non-null location as
 * the end of its locating window and recomputes its state.
 */
package com.nortetia.roav.spectrum.ui.findcar.event;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.base.model.ResponseWrapper;

public class ParkLocationEvent extends ResponseWrapper {
    private LatLng location;

    public ParkLocationEvent(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {

        return location;
    }
}

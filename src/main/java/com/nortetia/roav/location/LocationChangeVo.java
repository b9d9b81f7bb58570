/*
 * Event object wrapping one Location, posted to EventBus when a location is published or
 * re-announced.
 */
package com.nortetia.roav.location;

import android.location.Location;
import android.support.annotation.Keep;

@Keep
public class LocationChangeVo {
    Location location;

    public LocationChangeVo(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}

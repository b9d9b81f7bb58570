/*
 * Receives each fix from the location engines; MultiLocationService implements it.
 */
package com.nortetia.roav.location;

import android.location.Location;

public interface LocationCallback {

    void onLocation(Location location);
}

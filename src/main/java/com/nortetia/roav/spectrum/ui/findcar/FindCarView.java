/*
 * Declares what FindCarPresenter drives on the screen. It shows charger state, distance with the
 * fix accuracy, driving and parking durations as preformatted text, the parked location with its
 * optional label, and photo reloads.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import com.google.android.gms.maps.model.LatLng;

public interface FindCarView {

	void setChargerState(int chargeState);

    void showDistance(int distanceMeters, float locationAccuracy);

    void showDrivingTime(String drivingTime);
    void showParkingTime(String parkingTime);

    void showParkedLocation(LatLng latlng, String cachedLabel);

    void refreshPhoto();

}

package com.nortetia.roav.spectrum.ui.findcar;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implemented by the find-car screen. FindCarPresenter passes distances in meters.
 */
public interface FindCarView {

	void setChargerState(int chargeState);

    void showDistance(int distanceMeters, float locationAccuracy);

    /**
     * The presenter sends the driving elapsed text here and the parking elapsed text to
     * showRemoteDeviceName.
     */
    void showStatusText(String from);
    void showRemoteDeviceName(String to);

    void showParkedLocation(LatLng latlng, String cachedLabel);

    void refreshPhoto();

}

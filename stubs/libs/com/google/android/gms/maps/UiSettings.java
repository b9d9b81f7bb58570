// Stand-in for the Google Maps SDK's UiSettings: the map's on-screen controls; nothing is drawn here.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Ignores the flag, while the SDK shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}

/*
 * Carries an upgrade-check reply over EventBus to subscribers listening for it.
 */
package com.nortetia.roav.spectrum.ota;

public class UpdateDataEvent {
    private UpdateDataResponse response;

    public UpdateDataEvent(UpdateDataResponse response) {
        this.response = response;
    }

    public UpdateDataResponse getResponse() {
        return response;
    }
}

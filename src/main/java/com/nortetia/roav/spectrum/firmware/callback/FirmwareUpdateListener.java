package com.nortetia.roav.spectrum.firmware.callback;

/**
 * Progress and result of a FirmwareUpdater run, called on the main thread.
 */
public interface FirmwareUpdateListener {
    /**
     * stage is FirmwareUpdater.STAGE_SEND_IMAGE; progress is the part of the image sent, 0..100.
     */
    void onProgress(int stage, int progress);

    /**
     * Called once at the end: 0 when the charger accepted the image, anything else on failure.
     */
    void onStatus(int status);
}

/*
 * Runnable that unregisters a charger data callback when it runs. ChargerBleController posts it to
 * the main thread once every config value has arrived.
 */
package com.nortetia.roav.spectrum.location;

final class CallbackRunnable implements Runnable {
    private final ChargerBleController.ChargerDataCallback callback;

    private CallbackRunnable(ChargerBleController.ChargerDataCallback chargerDataCallback) {
        this.callback = chargerDataCallback;
    }

    public static Runnable create(ChargerBleController.ChargerDataCallback chargerDataCallback) {
        return new CallbackRunnable(chargerDataCallback);
    }

    @Override
    public void run() {
        this.callback.unregister();
    }
}

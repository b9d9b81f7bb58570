/*
 * EventBus message telling subscribers whether the last reply contained a full package.
 */
package com.nortetia.roav.spectrum.ota;

public class UpdateFlagEvent {

    private boolean fullPackage;



    public UpdateFlagEvent(boolean fullPackage) {
        this.fullPackage = fullPackage;
    }

    public boolean getFullPackage() {
        return fullPackage;
    }
}

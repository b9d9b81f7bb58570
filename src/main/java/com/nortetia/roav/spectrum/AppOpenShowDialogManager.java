/*
 * Process-wide singleton holding a flag that is set through setHasShowDialog, which logs each call
 * before storing the value.
 */
package com.nortetia.roav.spectrum;

import com.nortetia.roav.spectrum.util.AppLogger;

public class AppOpenShowDialogManager {

    private boolean hasShowDialog;

    public static AppOpenShowDialogManager getInstance() {
        return Holder.instance;
    }

    public void setHasShowDialog(boolean showDialog) {
        AppLogger.debug("AppOpenShowDialogManager", "setHasShowDialog");
        hasShowDialog = showDialog;
    }

    public boolean isDialogShown() {
        return false;
    }

    private AppOpenShowDialogManager() {

    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    static class Holder {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }
}

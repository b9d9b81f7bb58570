/*
 * Singleton that starts and stops F3ChargeWakeupService for the application. VivaApplication calls
 * install from onCreate and uninstall from onTerminate. The public methods delegate to private
 * ones that log and then send an explicit intent for the service.
 */
package com.nortetia.roav.spectrum;

import android.app.Application;
import android.content.Intent;

import com.nortetia.roav.spectrum.f3component.F3ChargeWakeupService;
import com.nortetia.roav.spectrum.util.AppLogger;

public class F3ServiceManager {

    private static final String TAG = F3ServiceManager.class.getSimpleName();
    private static class Holder {
        static F3ServiceManager instance = new F3ServiceManager();
    }
    private F3ServiceManager() {

    }
    public static F3ServiceManager getInstance() {
        return Holder.instance;
    }

    private void installF3(Application app) {
        AppLogger.debug(TAG, "installF3");
        app.startService(new Intent(app, F3ChargeWakeupService.class));
    }

    private void uninstallF3(Application app) {
        AppLogger.debug(TAG, "unInstallF3");
        // Any exception from stopService is caught and dropped, so uninstall never passes a
        // failure on to its caller.
        try {
            app.stopService(new Intent(app, F3ChargeWakeupService.class));
        } catch (Exception ignored) {
        }
    }

    public void install(Application app) {
        this.installF3(app);
    }

    public void uninstall(Application app) {
        this.uninstallF3(app);
    }
}

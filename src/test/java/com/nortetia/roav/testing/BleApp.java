package com.nortetia.roav.testing;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nortetia.roav.bluetooth.ble.RoavBLEService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Use: in a @LazyApplication(ON) test, BleApp.start() creates the app on a phone with BLE, its BLE service bound.
 */
public final class BleApp {

    private BleApp() {
    }

    public static Application start() {
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        shadowOf(system.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        RoavBLEService service = new RoavBLEService();
        // Bindings are looked up when bindService is called, i.e. while the app is created.
        shadowOf(new Application()).setComponentNameAndServiceForBindService(
                new ComponentName(system.getPackageName(), RoavBLEService.class.getName()), service.onBind(null));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController.of(service, new Intent(app, RoavBLEService.class)).create();
        return app;
    }
}

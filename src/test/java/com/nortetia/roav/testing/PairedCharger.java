package com.nortetia.roav.testing;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The charger in range and paired as the app's connection flow leaves it (f4-app saved, link up), with the app's services running. */
public final class PairedCharger {
    private PairedCharger() {
    }

    public static Charger pair() {
        return pair(Charger.inRange());
    }

    public static Charger pair(Charger charger) {
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication(), "f4-app").putBoolean("init_finish", true)
                .putString("remote_device_name", Charger.NAME).putString("remote_device_address", Charger.ADDRESS).commit();
        startServices();
        BleManager.getInstance().startAddDevice(charger.device);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return charger;
    }

    /**
     * Plays the system for the services the app started: creates and starts each one once
     * (RoavBLEService is bound, Robolectric creates it), after the main looper has run.
     */
    public static void startServices() {
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        Set<String> started = new HashSet<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (started.add(name) && !name.equals(RoavBLEService.class.getName())) {
                try {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

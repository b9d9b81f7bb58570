/*
 * Runs a started, unbound Android service that owns four wakeup components and drives their
 * lifecycle. onCreate builds them and starts each in list order, and onDestroy stops them in that
 * same order before clearing the list. START_STICKY asks the system to recreate the service after
 * it is killed, which runs onCreate again and starts a fresh set of components.
 */
package com.nortetia.roav.spectrum.f3component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nortetia.roav.spectrum.location.ChargerBleController;
import com.nortetia.roav.spectrum.location.ChargerHeartbeat;
import com.nortetia.roav.spectrum.location.ColorPickerComponent;
import com.nortetia.roav.spectrum.location.LocationRecorder;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class F3ChargeWakeupService extends Service {
    private static final String tag = F3ChargeWakeupService.class.getSimpleName();

    private List<WakeupLifecycle> tasks;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.debug(tag, "wakeup service starts running...");

        // List order is the start order and also the stop order.
        tasks = new ArrayList<>();
        tasks.add(new LocationRecorder(this));
        tasks.add(new ChargerBleController(this));
        tasks.add(new ChargerHeartbeat(this));
        tasks.add(new ColorPickerComponent(this));

        CollectionUtils.forEach(tasks, StartWakeupAction.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug(tag, "wakeup service stop running...");

        CollectionUtils.forEach(tasks, StopWakeupAction.getInstance());

        tasks.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(tag, "wakeup service onStartCommand...");
        return START_STICKY;
    }
}

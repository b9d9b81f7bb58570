/*
 * Keeps one charger state for the find-car screen and posts it as a ChargerStateEvent when it
 * changes. The state is 1 while charging; otherwise it is 4 if a parked location is stored, 3
 * during a locating window, or 2. Charging changes arrive as ChargingStateEvent on the main
 * thread, and unplugging with location services on opens a locating window. Either the delayed
 * refreshRunnable or a non-null ParkLocationEvent closes that window and triggers a recompute. The
 * timer runs on the main looper, the same thread the bus callbacks use.
 */
package com.nortetia.roav.spectrum.ui.findcar.monitor;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.ui.findcar.BluetoothConnectionMonitor;
import com.nortetia.roav.spectrum.ui.findcar.ChargingCheck;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargerStateEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargingStateEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.ParkLocationEvent;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Charger states: 1 charging, 2 not locating, 3 locating, 4 parked location known.
 */
public class ChargingMonitor {

    private static final String TAG = ChargingMonitor.class.getSimpleName();
    /**
     * True only during the window after unplugging; while it is set, refreshChargerState leaves
     * the state at 3.
     */
    private boolean isLocating = false;

    /**
     * Fires when the locating window expires; it clears isLocating first because
     * refreshChargerState skips all work while the flag is set.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };
    private boolean isCharging;
    private LatLng parkedLatLng;
    private Handler handler;
    int chargerState;

    private static class InstanceHolder {
        static ChargingMonitor INSTANCE = new ChargingMonitor();
    }

    /**
     * Seeds the state from the current connection and stored location before registering, so it is
     * valid before any event arrives; isLocating is still false here, so the starting state is 1,
     * 2 or 4.
     */
    ChargingMonitor() {
        isCharging = getChargerInfo().check();
        parkedLatLng = ParkingLocationStore.getInstance().getParkedLatLng();
        handler = new Handler(Looper.getMainLooper());
        chargerState = computeChargerState();
        EventBus.getDefault().register(this);
    }

    public static ChargingMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Charging takes priority over every location state.
     */
    private int computeChargerState() {
        return isCharging ? 1 : computeLocationState();
    }

    private void notifyStateChanged() {
        AppLogger.debug(TAG, "onChargerStateChange" + chargerState);
        EventBus.getDefault().post(new ChargerStateEvent(chargerState));
    }

    /**
     * This also refreshes parkedLatLng. A known parked location (4) wins over locating (3).
     */
    private int computeLocationState() {
        parkedLatLng = ParkingLocationStore.getInstance().getParkedLatLng();
        return parkedLatLng != null ? 4 :
                isLocating ? 3 :
                        2;

    }

    private ChargingCheck getChargerInfo() {
        return BluetoothConnectionMonitor.getInstance();
    }

    public void refreshChargerState() {
        AppLogger.debug(TAG, "refreshChargerState :isLocating " + isLocating);
        // Skipped during a locating window, so state 3 cannot drop to 2 before the timer or a
        // location ends the window.
        if (!isLocating) {
            int newState = computeChargerState();
            // Posting only on a real change keeps repeated refreshes from sending the same state
            // to subscribers.
            if (newState != chargerState) {
                chargerState = newState;
                notifyStateChanged();
            }
        }
    }

    public int getChargerState() {
        return chargerState;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateEvent chargingState) {
        boolean state = chargingState.isCharging();
        AppLogger.debug(TAG, "onChargingStateChange current:" + state + "last:" + isCharging);
        // XOR lets only a real transition through; a repeated value leaves the state and any
        // pending timer untouched.
        if (isCharging ^ state) {
            isCharging = state;
            // Drops the timer from an earlier unplug so it cannot cut a newer locating window
            // short.
            handler.removeCallbacks(refreshRunnable);
            if (isCharging) {
                isLocating = false;
                chargerState = 1;
            } else if (!LocationWrapper.isLocationEnabled(VivaApplication.getInstance())) {
                isLocating = false;
                chargerState = 2;
            } else {
                // Set directly rather than through computeChargerState, so a parked location that
                // is already stored still shows as 3 until the window ends.
                isLocating = true;
                chargerState = 3;
                // The window length comes from preferences and defaults to 15000 ms when unset.
                int delayTime = SharedPrefs.getInstance(VivaApplication.getInstance(), "f4-app").getInt("LOCATING_TIME", 15000);
                handler.postDelayed(refreshRunnable, delayTime);
            }
            notifyStateChanged();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkLangLngRecord(ParkLocationEvent parkLocationEvent) {
        AppLogger.debug(TAG, "onParkLangLngRecord");
        // A null location is ignored, and any locating window keeps running until its timer fires.
        if (parkLocationEvent.getLocation() != null) {
            isLocating = false;
            handler.removeCallbacks(refreshRunnable);
            refreshChargerState();
        }
    }
}

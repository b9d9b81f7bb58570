/*
 * Sorts battery voltages into three states, maps each state to a color and a tinted icon, and
 * keeps each device's voltage history in the connection cache. A reading first picks its threshold
 * pair from its own value and is then compared with that pair's lower bounds. History reads and
 * writes run inside Observables, and recordVoltage holds the class lock across read, change and
 * write so that two recordings do not overwrite each other.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util2.ConnectionCache;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Battery voltage rules and the per-device voltage history. States are 0 bad (red), 1 check
 * (yellow) and 2 good (green). A voltage below SYSTEM_24V_THRESHOLD (17 V) belongs to a 12 V
 * system, anything else to a 24 V system; each system has one threshold pair, the ranges the
 * explanation screen shows (arrays voltage_range_16 and voltage_range_24).
 */
public class VoltageUtils {

    public static final float SYSTEM_24V_THRESHOLD = 17.0f;

    /**
     * Lower bounds {check, good}, for the 12 V and the 24 V system.
     */
    private static final float[] LEVELS_12V = {11.8f, 12.2f};
    private static final float[] LEVELS_24V = {23.6f, 24.4f};

    /**
     * Battery-voltage thresholds labelled on the graph's y axis.
     */
    public static final float[] VOLTAGE_LEVELS = {11.8f, 12.2f, 23.6f, 24.4f};
    /**
     * Whole-volt axis labels left out because they would overlap the threshold labels.
     */
    public static final int[] VOLTAGE_LEVELS_INT = {12, 24};

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY_MILLIS = 86400000L;

    /**
     * History per device address in the CONNECTION cache, newest entry first.
     */
    private static final String HISTORY_KEY = "voltage_history";

    public static int getVoltageState(float voltage, int voltageType) {
        // Example: 12.0 V is under 17, so LEVELS_12V applies; it is at least 11.8 but under 12.2,
        // which gives state 1.
        float[] levels = voltage < SYSTEM_24V_THRESHOLD ? LEVELS_12V : LEVELS_24V;
        if (voltage >= levels[1]) {
            return 2;
        }
        // Example in the 24 V system: 24.0 V is at least 23.6 but under 24.4, so 1; 23.0 V is
        // under both bounds, so 0.
        return voltage >= levels[0] ? 1 : 0;
    }

    public static boolean isBadVoltage(float voltage, int voltageType) {
        return getVoltageState(voltage, voltageType) == 0;
    }

    public static boolean isCheckVoltage(float voltage, int voltageType) {
        return getVoltageState(voltage, voltageType) == 1;
    }

    public static boolean isGoodVoltage(float voltage, int voltageType) {
        return getVoltageState(voltage, voltageType) == 2;
    }

    /**
     * e.g. 12.6f gives "12.6V".
     */
    public static String formatVoltage(float voltage) {
        // Locale.US keeps the decimal separator a period whatever the device language; one decimal
        // place rounds, so 12.64f gives "12.6V".
        return String.format(Locale.US, "%.1fV", voltage);
    }

    public static int getStateColor(int state) {
        switch (state) {
            case 2:
                return Color.parseColor("#36E16A");
            case 1:
                return Color.parseColor("#FFD21B");
            // Any state other than 1 or 2 falls through to the color of state 0.
            default:
                return Color.parseColor("#FF8498");
        }
    }

    /**
     * The plain voltage icon, tinted with the state color.
     */
    public static Drawable getStateDrawable(int state) {
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        Drawable drawable = ContextCompat.getDrawable(VivaApplication.getContext(), R.drawable.ic_voltage_normal).mutate();
        drawable.setColorFilter(getStateColor(state), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Whether the last reading ChargerBleController stored for the saved device is bad. False when
     * none is stored.
     */
    public static boolean isLatestVoltageBad() {
        Context context = VivaApplication.getContext();
        // The prefs file is named after the saved device's address, so each device keeps its own
        // latest reading.
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(DeviceSpHelper.getRemoteDeviceAddress(context)), Context.MODE_PRIVATE);
        float voltage = prefs.getFloat("latestVoltage", VoltageEntity.VALID_VOLTAGE);
        // A value equal to the VALID_VOLTAGE default means nothing was stored; otherwise the state
        // test decides, with lastVoltageType defaulting to 0.
        return voltage != VoltageEntity.VALID_VOLTAGE && isBadVoltage(voltage, prefs.getInt("lastVoltageType", 0));
    }

    /**
     * Entries stamped within the last days days, today included.
     */
    public static List<VoltageEntity> filterRecentVoltages(List<VoltageEntity> voltages, int days) {
        // days * DAY_MILLIS is an int times a long, so it is computed as a long; for example, 7
        // days sets the cutoff 604,800,000 ms before now.
        long oldestTime = System.currentTimeMillis() - days * DAY_MILLIS;
        List<VoltageEntity> result = new ArrayList<>();
        for (VoltageEntity entity : voltages) {
            // Strictly later than the cutoff, so an entry stamped exactly at it is dropped.
            if (entity.getTime() > oldestTime) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Emits the stored history of the device, newest first, or an empty list.
     */
    public static Observable<List<VoltageEntity>> loadVoltageHistory(final String deviceAddress) {
        // fromCallable reads only when subscribed, on the subscriber's scheduler; nothing is read
        // when this method returns.
        return Observable.fromCallable(new Callable<List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> call() {
                return readHistory(deviceAddress);
            }
        });
    }

    /**
     * Puts the reading at the head of its device's history and emits the updated list. Readings
     * are stamped with the start of their day, so a reading from the same day as the head entry
     * replaces it.
     */
    public static Observable<List<VoltageEntity>> recordVoltage(final VoltageEntity voltageEntity) {
        return Observable.fromCallable(new Callable<List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> call() {
                // The class lock is the same one the static synchronized readHistory takes, so
                // concurrent recordings run one after another.
                synchronized (VoltageUtils.class) {
                    List<VoltageEntity> history = readHistory(voltageEntity.getAdviceAddress());
                    // Only the head entry is compared: an equal time stamp, such as a second
                    // reading on the same day, replaces it.
                    if (!history.isEmpty() && history.get(0).getTime() == voltageEntity.getTime()) {
                        history.remove(0);
                    }
                    history.add(0, voltageEntity);
                    // The whole list is written back under the per-device key; nothing trims it,
                    // so it gains an entry for each new time stamp.
                    ConnectionCache.putConnection(HISTORY_KEY + voltageEntity.getAdviceAddress(), history);
                    return history;
                }
            }
        });
    }

    private static synchronized List<VoltageEntity> readHistory(String deviceAddress) {
        // The TypeToken gives the cache the generic List<VoltageEntity> type to deserialize into.
        List<VoltageEntity> history = ConnectionCache.getConnection(HISTORY_KEY + deviceAddress, new TypeToken<List<VoltageEntity>>() {
        }.getType());
        // A missing entry gives a new mutable list that recordVoltage can add to.
        return history == null ? new ArrayList<VoltageEntity>() : history;
    }
}

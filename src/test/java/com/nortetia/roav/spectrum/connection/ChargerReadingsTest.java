/*
 * Checks what the app reads from a paired stub charger. Firmware, serial, hardware id, beacon
 * major and voltage must land in the device prefs, and the firmware and all-config events must
 * reach EventBus subscribers. The test instance subscribes itself through its two @Subscribe
 * methods, which write to volatile fields that the assertions then read. Registration and
 * unregistration bracket each test that needs the events. Other tests follow a reconnect after
 * unplugging and the charging monitor's state as the link drops.
 */
package com.nortetia.roav.spectrum.connection;

import android.app.Application;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.spectrum.f3ui.setting.FirmwareVersionEvent;
import com.nortetia.roav.spectrum.location.ChargerConfigReadEvent;
import com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChargerReadingsTest {
    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last firmware version published on EventBus. JUnit makes a new instance per test, so this
     * starts null in each test.
     */
    private volatile String firmwareEvent;

    /**
     * Count of all-config-read events since this instance registered; it starts at 0 in each test.
     */
    private volatile int allConfigReads;

    @Subscribe
    public void onFirmwareVersion(FirmwareVersionEvent event) {
        firmwareEvent = event.getFirmwareVersion();
    }

    @Subscribe
    public void onAllConfigRead(ChargerConfigReadEvent event) {
        allConfigReads++;
    }

    @Test
    public void everyConnectReadsTheChargerIntoDevicePrefs() {
        // Registering before pairing lets the firmware event sent during the pair be caught.
        EventBus.getDefault().register(this);
        Charger charger = PairedCharger.pair();
        SharedPrefs device = DeviceSpHelper.getDevicePrefs(app);
        assertEquals(charger.firmwareVersion, device.getString("firmware_version"));
        assertEquals(charger.serial, device.getString("f3_device_sn"));
        assertEquals(charger.hardwareId, device.getString("deviceHardWare"));
        assertEquals(charger.beaconMajor, device.getInt("IbeaconMajor"));
        // Voltage is stored in a separate SharedPreferences file named after the charger address,
        // and 12.5 must match exactly (delta 0). lastVoltageType is 0 here, against 1 in the
        // zero-battery-voltage test below.
        assertEquals(12.5f, app.getSharedPreferences(Charger.ADDRESS, 0).getFloat("latestVoltage", 0), 0);
        assertEquals(0, device.getInt("lastVoltageType"));
        assertEquals(charger.firmwareVersion, firmwareEvent);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void reconnectWithHardwareStoredReadsAllConfigAgain() {
        Charger charger = PairedCharger.pair();
        // Registered only after the pair, so the count covers only reads caused by the reconnect
        // below.
        EventBus.getDefault().register(this);
        charger.unplug();
        // Two seconds unplugged, then one second after plugging back in, must leave the BLE link
        // up with at least one all-config read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        charger.plugIn();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(BleManager.getInstance().isConnected());
        assertTrue(allConfigReads > 0);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void noBatteryVoltageAsksForVehicleVoltage() {
        // A new stub charger with battery voltage 0 is plugged in before pairing, so the app meets
        // a zero battery reading on its first connect.
        Charger charger = new Charger();
        charger.batteryVoltage = 0;
        charger.plugIn();
        PairedCharger.pair(charger);
        // The charger must have received exactly this four-byte command. The saved voltage must be
        // the vehicle voltage to within 0.01, with lastVoltageType 1.
        assertTrue(charger.received.stream().anyMatch(b -> Arrays.equals(b, new byte[]{2, 0, 0, 0})));
        SharedPrefs device = DeviceSpHelper.getDevicePrefs(app);
        assertEquals(charger.vehicleVoltage, app.getSharedPreferences(Charger.ADDRESS, 0).getFloat("latestVoltage", 0), 0.01f);
        assertEquals(1, device.getInt("lastVoltageType"));
    }

    @Test
    public void chargingStateFollowsTheLink() {
        Charger charger = PairedCharger.pair();
        ChargingMonitor monitor = ChargingMonitor.getInstance();
        // State 1 while paired and plugged in. The test expects 3 one second after unplugging, and
        // 2 once another 15 seconds have passed.
        assertEquals(1, monitor.getChargerState());
        charger.unplug();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, monitor.getChargerState());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(2, monitor.getChargerState());
    }
}

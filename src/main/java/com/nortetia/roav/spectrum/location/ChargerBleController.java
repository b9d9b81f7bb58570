/*
 * Reads status and configuration from a charger over BLE after it connects, then stores,
 * broadcasts or notifies about the replies. start registers a BLE event listener. On each
 * connection, connectDevice attaches a reply callback to one characteristic and sendConfigRequest
 * writes command bytes to another. Replies are routed by their first byte to handlers that write
 * device preferences, post EventBus events and set bits in receivedMask. Once all five bits are
 * set, the callback is removed through a main-thread post. start must run before connectDevice or
 * stop, since both use the BleManager that start fetches.
 */
package com.nortetia.roav.spectrum.location;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.f3component.WakeupLifecycle;
import com.nortetia.roav.spectrum.f3ui.setting.FirmwareVersionEvent;
import com.nortetia.roav.spectrum.f3ui.views.charts.ChartUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.result.VoltageEntityResult;
import com.nortetia.roav.spectrum.f3ui.voltage.result.VoltageListResult;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ui.findcar.TimeFormatter;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChargerBleController implements WakeupLifecycle {
    private Context context;

    private static final String TAG = ChargerBleController.class.getSimpleName();
    private BleManager bleManager;
    private BleCharacteristic bleConnection;
    /**
     * True once a usable voltage has been handled for the current connection; later voltage
     * replies are skipped until connectDevice resets it.
     */
    private boolean voltageReceived;
    /**
     * Main-looper handler, used to remove the reply callback later on the main thread instead of
     * inside onDataReceived.
     */
    private final Handler mainHandler;

    public ChargerBleController(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A reply's first byte equals the first byte of its command: 0 beacon major, 1 battery, 2
     * energy, 4 SN, 8 firmware, 0x20 hardware. onDataReceived routes each reply by that byte.
     */
    private byte[] sendBeaconMajorCmd = new byte[]{0, 0, 1, 0};
    private byte[] sendBatteryCmd = new byte[]{1, 0, 0, 0};
    private byte[] sendEnergyVoltageCmd = new byte[]{2, 0, 0, 0};
    private byte[] sendFirmwareCmd = new byte[]{8, 0, 0, 0};
    private byte[] sendSnCmd = new byte[]{4, 0, 0, 0};
    private byte[] sendHardwareIdCmd = new byte[]{0x20, 0, 0, 0};
    private byte[] sendClearCmd = new byte[]{0, 0, 0, 0};
    /**
     * Set by the first hardware reply after connectDevice, so later 0x20 replies are ignored;
     * connectDevice clears it.
     */
    private boolean hardwareReceived = false;
    // bit flags of the config values received so far; 0x1F means all of them
    int receivedMask = 0;

    private String deviceSn;
    private String firmwareVersion;
    private ChargerDataCallback dataCallback;
    private String hardwareVersion;

    /**
     * Reply listener for one connection. Each reply is dispatched on its first byte, and after
     * every reply, handled or not, the mask is checked for completion.
     */
    class ChargerDataCallback extends ByteArrayCallback {
        private ChargerDataCallback() {
        }

        /**
         * Removes this listener from the controller's current bleConnection; CallbackRunnable
         * calls it.
         */
        final void unregister() {
            bleConnection.removeListener(this);
        }

        @Override
        public void onDataReceived(byte[] bytes) {
            if (bytes[0] == (byte) 1) {
                processVoltage(bytes, VoltageEntity.BATTERY_VOLTAGE);
            } else if (bytes[0] == (byte) 8) {
                processFirmwareVersion(bytes);
                // Firmware, SN and hardware replies each re-check whether all three config strings
                // are now known.
                checkAllConfigRead();
            } else if (bytes[0] == (byte) 4) {
                processDeviceSn(bytes);
                checkAllConfigRead();
            } else if (bytes[0] == (byte) 2) {
                processVoltage(bytes, VoltageEntity.ENERGY_VOLTAGE);
            } else if (bytes[0] == (byte) 0x20 && !hardwareReceived) {
                hardwareReceived = true;
                processHardwareData(bytes);
                checkAllConfigRead();
            } else if (bytes[0] == (byte) 0) {
                processBeaconMajor(bytes);
            }
            AppLogger.debug(TAG, "processIndex " + receivedMask);
            // 0x1F is all five bits: voltage 0x01, firmware 0x02, SN 0x04, hardware 0x08, beacon
            // major 0x10. Removal is posted so it runs after this call returns, not while the
            // listener is being invoked.
            if (receivedMask == 0x1F) {
                // remove this callback
                mainHandler.post(CallbackRunnable.create(this));
            }
        }
    }


    /**
     * Needs a connected device, since the address comes from bleManager.getConnectedDevice(). The
     * battery state is derived by VoltageUtils from the voltage and its type.
     */
    private VoltageEntity buildVoltageEntity(Float voltage, int voltageType) {
        return new VoltageEntity.Builder()
                .time(ChartUtils.getTodayMillis())
                .voltage(voltage)
                .voltageType(voltageType)
                .adviceAddress(bleManager.getConnectedDevice().getAddress())
                .batteryState(VoltageUtils.getVoltageState(voltage, voltageType))
                .build();
    }

    /**
     * Notifies only while the app is in the background; tapping the notification opens
     * HomeActivity at page index 2 with isFromBadVoltage set.
     */
    private void showLowVoltageNotification(float voltage) {
        if (!VivaApplication.getInstance().isInForeground()) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("pageIndex", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFromBadVoltage", true);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this
            // kind, so a tap carries these extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            String formatTime = TimeFormatter.formatTime(System.currentTimeMillis());
            String text = String.valueOf(voltage) + " " + String.format(context.getString(R.string.voltage_too_low), formatTime);
            UiHelper.showStyledNotification(3, "RoavAutoRecordVoltage", context.getString(R.string.battery_low_warn), text, contentIntent, true);
        }
    }


    /**
     * Posts the single reading at once, then stores it through VoltageUtils.recordVoltage. Each
     * list that emits is posted as a VoltageListResult, and failures are only logged.
     */
    private void uploadVoltage(VoltageEntity voltageEntity) {
        EventBus.getDefault().post(new VoltageEntityResult(voltageEntity));
        VoltageUtils.recordVoltage(voltageEntity).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable th) {
                AppLogger.debug(TAG, "failed to updateVoltage " + th.getStackTrace());
            }

            @Override
            public void onNext(List<VoltageEntity> list) {
                AppLogger.debug(TAG, "updateVoltage");
                EventBus.getDefault().post(new VoltageListResult(list));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    BleEventCallback bleListener = new BleEventCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {

        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            // Stops reply handling when the device is lost; the null check covers a loss before
            // any connection.
            if (bleConnection != null) {
                bleConnection.removeListener(dataCallback);
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // The reply listener is attached before any command is written, so replies that come
            // back quickly still reach it.
            connectDevice();
            sendConfigRequest();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
        }

        @Override
        public void onServiceBound() {
        }
    };

    private void processBeaconMajor(byte[] bytes) {
        // Big-endian 16-bit value from bytes 1 and 2, where the masks undo sign extension. For
        // example, bytes 0x81 and 0x02 give 0x8102, which is 33026.
        int major = ((bytes[1] << 8) & 0xff00) | (bytes[2] & 0xff);
        DeviceSpHelper.getDevicePrefs(context)
                .putInt("IbeaconMajor", major)
                .commit();
        AppLogger.debug(TAG, "processPhoneType:" + major);
        receivedMask |= 0x10;
    }

    private void processVoltage(byte[] bytes, int voltageType) {
        if (!voltageReceived) {
            // Bytes 1 and 2 are read as unsigned integer and fractional parts. For example, 12 and
            // 34 format to "12.34", and rounding to one decimal gives 123.4 → 123 → 12.3.
            int first = bytes[1] & 0xff;
            int last = bytes[2] & 0xff;
            float voltage = 0;
            try {
                // If formatting or parsing throws, voltage stays 0 and goes through the same
                // rounding and check.
                voltage = Float.parseFloat(String.format("%02d.%02d", first, last));
            } catch (Exception e) {
            }
            Float vol = Math.round(voltage * 10) / 10f;
            // A value equal to VoltageEntity.VALID_VOLTAGE counts as no reading: nothing is stored
            // and the mask bit stays clear. For a battery reading, an energy voltage request is
            // sent instead.
            if (vol.equals(VoltageEntity.VALID_VOLTAGE)) {
                AppLogger.warn(TAG, "no get battery voltage");
                if (voltageType == VoltageEntity.BATTERY_VOLTAGE) {
                    sendEnergyVoltageRequest();
                }
            } else {
                AppLogger.warn(TAG, "voltage = " + voltage + "floatVoltage:" + vol);
                uploadVoltage(buildVoltageEntity(vol, voltageType));
                getPrefs().putFloat("latestVoltage", vol.floatValue())
                        .putInt("lastVoltageType", voltageType).commit();
                if (VoltageUtils.isBadVoltage(vol, voltageType)) {
                    showLowVoltageNotification(vol.floatValue());
                }
                voltageReceived = true;
                receivedMask |= 0x01;
            }
        }

    }

    private void processHardwareData(byte[] bytes) {
        // Two characters from bytes 1 and 2, each byte cast straight to a char with no charset
        // decoding.
        hardwareVersion = "" + (char) bytes[1] + (char) bytes[2];
        AppLogger.debug(TAG, "processHardwareData hardWare:" + hardwareVersion);
        // Stored under the key that BaseCheckRequest reads as device_type.
        getPrefs().putString("deviceHardWare", hardwareVersion).commit();
        receivedMask |= 0x08;
    }

    private void processFirmwareVersion(byte[] bytes) {
        // Five characters from bytes 1 to 5, decoded with the platform default charset, so the
        // reply must hold at least six bytes.
        firmwareVersion = new String(bytes, 1, 5);
        AppLogger.debug(TAG, "firmVersionStr:" + firmwareVersion);
        getPrefs().putString("firmware_version", firmwareVersion).commit();
        EventBus.getDefault().post(new FirmwareVersionEvent(firmwareVersion));
        receivedMask |= 0x02;
    }

    private void processDeviceSn(byte[] bytes) {
        // Sixteen characters from bytes 1 to 16, so the reply must hold at least 17 bytes.
        deviceSn = bytesToString(bytes);
        AppLogger.debug(TAG, "newDeviceSN=" + deviceSn);
        if (!deviceSn.isEmpty()) {
            // Stored under the key that BaseCheckRequest reads as sn.
            getPrefs().putString("f3_device_sn", deviceSn).commit();
        }
        receivedMask |= 0x04;
    }

    private String bytesToString(byte[] value) {
        StringBuilder result = new StringBuilder();
        for (int i = 1; i < 17; i++) {
            result.append((char) value[i]);
        }

        return result.toString();
    }

    /**
     * Clears the last round's values first, so checkAllConfigRead only fires on fresh replies; a
     * hardware version already stored counts as read, as it is not asked for again.
     * Writes go to a different characteristic than the one that delivers replies.
     */
    private void sendConfigRequest() {
        firmwareVersion = null;
        deviceSn = null;
        hardwareVersion = getPrefs().getString("deviceHardWare");
        receivedMask = hardwareVersion == null ? 0 : 0x08;
        BleCharacteristic clientConnection = bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        clientConnection.writeBytes(sendBeaconMajorCmd);
        clientConnection.writeBytes(sendBatteryCmd);
        clientConnection.writeBytes(sendFirmwareCmd);
        clientConnection.writeString(new String(sendSnCmd));
        clientConnection.writeBytes(sendClearCmd);

        // Asks for the hardware ID only when none is stored, which matches the 0x08 preset in
        // receivedMask.
        String hasReadHardware = getPrefs().getString("deviceHardWare");
        if (hasReadHardware == null) {
            clientConnection.writeString(new String(sendHardwareIdCmd));
        } else {
            AppLogger.debug(TAG, "hasReadHardware:" + hasReadHardware);
        }
        AppLogger.debug(TAG, "sendConfigRequest");
    }


    /**
     * Posts ChargerConfigReadEvent on every call while SN, firmware and hardware are all non-null.
     * A stored hardware value counts, since sendConfigRequest preloads it.
     */
    private void checkAllConfigRead() {
        if (deviceSn != null && firmwareVersion != null && hardwareVersion != null) {
            AppLogger.debug(TAG, "all AllChargerConfigRead ");
            EventBus.getDefault().post(new ChargerConfigReadEvent());
        }
    }

    private SharedPrefs getPrefs() {
        return DeviceSpHelper.getDevicePrefs(context);
    }

    /**
     * Fallback sent when the battery reading equals VALID_VOLTAGE; its reply is routed to
     * processVoltage as energy voltage.
     */
    private void sendEnergyVoltageRequest() {
        BleCharacteristic c = bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        c.writeBytes(sendEnergyVoltageCmd);
    }


    @Override
    public void start() {
        // Fetches the shared BleManager that connectDevice, sendConfigRequest and stop all rely
        // on.
        bleManager = BleManager.getInstance();
        bleManager.addListener(bleListener);
    }

    @Override
    public void stop() {
        bleManager.removeListener(bleListener);
        if (bleConnection != null) {
            bleConnection.removeListener(dataCallback);
        }
    }


    /**
     * Resets the per-connection guards and attaches a fresh reply callback. The BLE listener calls
     * this on connect, before sendConfigRequest.
     */
    public void connectDevice() {
        hardwareReceived = false;
        voltageReceived = false;
        bleConnection = bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "8ac32d3f-5cb9-4d44-bec2-ee689169f626");
        dataCallback = new ChargerDataCallback();
        bleConnection.addListener(dataCallback);
    }
}

/*
 * Keeps a BLE light accessory's LED color and disconnect alarm in step with saved per-device
 * preferences. init must run first: it stores the context, creates the Handler, reads both saved
 * switches and registers a BLE listener. When a connection completes (after a one-second delay),
 * or the service binds while already connected, loadSettings rereads the switches and
 * refreshLedState writes the color frame, then the alarm frame, then posts events. Public switch
 * methods commit the new value to preferences before resending, so the next reload agrees with
 * what was just sent.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton created lazily by the holder class on first getInstance; every other
 * member relies on init having set context and bleManager.
 */
public class LedController {
    private BleManager bleManager;
    /**
     * Fixed four-byte frames written unchanged through sendCommand, one to switch the disconnect
     * alarm on and one to switch it off.
     */
    byte[] openCommand = new byte[]{0x12, 0x01, 0x01, 0x01};
    byte[] closeCommand = new byte[]{0x12, 0x00, 0x00, 0x00};
    private Handler handler;
    private boolean ledOpen;//LED开关状态
    private boolean alertRingOpen;//断连报警开关
    private int color;
    Context context;
    /**
     * Mirrors the "hasUseFunction" flag in the "f4-app" preferences; this class only ever sets it
     * to true.
     */
    private boolean hasUsedFunction = false;

    public static LedController getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static LedController instance = new LedController();
    }

    /**
     * Drops the frame without error when the manager is missing or its service is not bound;
     * setColor writes through the same pair of identifiers.
     */
    private void sendCommand(byte[] value) {
        if (bleManager != null && bleManager.isServiceBound()) {
            bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a").write(value);
        }
    }

    private boolean isBlueColor(int color) {
        // Exact comparison of the full ARGB int, alpha included, against the blue color resource;
        // needs the context from init.
        int primaryBlueColorInt = context.getResources().getColor(R.color.blue);
        return color == primaryBlueColorInt;
    }

    private void loadSettings() {
        // Both switches default to true when nothing has been saved for the device.
        ledOpen = DeviceSpHelper.getDevicePrefs(context).getBoolean("isLEDOpen", true);
        alertRingOpen = DeviceSpHelper.getDevicePrefs(context).getBoolean("isOpenAlertRing", true);
        refreshLedState();
    }

    /**
     * 只有在led打开的状态下，才能设置断连报警开关
     */
    private void applyAlertSetting() {
        // The alarm is switched on only when the LED is on too; with ledOpen false and
        // alertRingOpen true the off frame is sent, while the saved alarm choice is kept so
        // reopening the LED brings it back.
        if (ledOpen && alertRingOpen) {
            sendOnCommand();
        } else {
            sendOffCommand();
        }
        // Posted whether or not the frame was actually written.
        EventBus.getDefault().post(new DisconnectAlertEvent());
    }

    /**
     * 打开LED，设置保存的颜色
     * 关闭LED，则设置为黑色
     */
    private void applyLedSetting() {
        if (ledOpen) {
            applySavedColor();
        } else {
            turnOffColor();
        }
    }

    private void refreshLedState() {
        // Color frame goes out before the alarm frame, and LedStateEvent is posted after both.
        applyLedSetting();
        applyAlertSetting();
        EventBus.getDefault().post(new LedStateEvent());
    }

    private void turnOffColor() {
        // Opaque black has zero red, green and blue, so the frame becomes {0x10, 0, 0, 0}.
        setColor(0xFF000000);
    }

    /**
     * 关闭断连报警
     */
    private void sendOffCommand() {
        sendCommand(closeCommand);
    }

    /**
     * 打开断连报警
     */
    private void sendOnCommand() {
        sendCommand(openCommand);
    }

    /**
     * 应用已保存的颜色
     */
    private void applySavedColor() {
        // Falls back to the blue resource when no color was saved, and caches the result in the
        // color field.
        color = DeviceSpHelper.getDevicePrefs(context).getInt("set_color", context.getResources().getColor(R.color.blue));
        setColor(color);
    }

    public void setColor(int color) {

        // Unlike sendCommand there is no null check on bleManager, so init must have run; an
        // unbound service skips both the write and the usage flag.
        if (!bleManager.isServiceBound()) {
            return;
        }
        // Frame is a 0x10 lead byte followed by red, green and blue, with alpha dropped;
        // 0xFF3366CC becomes {0x10, 0x33, 0x66, 0xCC}.
        byte[] value = new byte[]{0x10, (byte) 0xFF, (byte) 0xFF, 0x00};
        value[1] = (byte) Color.red(color);
        value[2] = (byte) Color.green(color);
        value[3] = (byte) Color.blue(color);
        bleManager.getGattClient("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a").write(value);

        //蓝色不设置hasUseFunction为true
        if (!hasUsedFunction && !isBlueColor(color)) {
            hasUsedFunction = true;
            SharedPrefs.getInstance(context, "f4-app").putBoolean("hasUseFunction", true).commit();
            AppLogger.debug("LEDStateManager", "has set has_user_function");
        }
    }

    public void init(Context context) {
        this.context = context;
        // The Handler binds to the looper of the thread that calls init, which is where the
        // delayed reload later runs.
        handler = new Handler();
        ledOpen = DeviceSpHelper.getDevicePrefs(context).getBoolean("isLEDOpen", true);
        alertRingOpen = DeviceSpHelper.getDevicePrefs(context).getBoolean("isOpenAlertRing", true);
        hasUsedFunction = SharedPrefs.getInstance(context, "f4-app").getBoolean("hasUseFunction", false);
        bleManager = BleManager.getInstance();
        bleManager.addListener(bleListener);
    }

    public boolean getLedOpen() {
        return ledOpen;
    }

    public boolean getAlertRingOpen() {
        return alertRingOpen;
    }

    public void unregisterListener() {
        // After this, connection events no longer trigger a reload of the settings.
        bleManager.removeListener(bleListener);
    }

    BleEventCallback bleListener = new BleEventCallback() {
        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // Waits one second after connecting before reading and writing the settings, on the
            // Handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSettings();
                }
            }, 1000);

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {

        }

        @Override
        public void onServiceConnected() {
            // Reloads only if a link already exists; otherwise onConnected does it once connected.
            if (bleManager.isConnected()) {
                loadSettings();
            }
        }


    };

    /**
     * 关闭LED灯光
     */
    public void closeLed() {
        ledOpen = false;
        // commit writes synchronously, so the preference is stored before refreshLedState sends
        // black and the alarm-off frame.
        DeviceSpHelper.getDevicePrefs(context).putBoolean("isLEDOpen", false).commit();
        refreshLedState();
    }

    /**
     * 打开LED灯光
     */
    public void openLed() {
        ledOpen = true;
        DeviceSpHelper.getDevicePrefs(context).putBoolean("isLEDOpen", true).commit();
        refreshLedState();
    }

    /**
     * 打开断连报警
     */
    public void enableAlertRing() {
        alertRingOpen = true;
        DeviceSpHelper.getDevicePrefs(context).putBoolean("isOpenAlertRing", true).commit();
        // Only the alarm frame is resent; the LED color is left as is.
        applyAlertSetting();
    }

    /**
     * 关闭断连报警
     */
    public void disableAlertRing() {
        alertRingOpen = false;
        DeviceSpHelper.getDevicePrefs(context).putBoolean("isOpenAlertRing", false).commit();
        applyAlertSetting();
    }

}

/*
 * Drives the charger connection screen. It scans over Bluetooth LE for devices whose names start
 * with the Roav Halo or Spectrum prefixes and reports each one to the view. It then connects to
 * the device the user picks and, on success, stores that device's name and address in preferences.
 * attach registers the BLE event, scan and Bluetooth switch listeners, and detach removes them.
 * startScan arms a 10-second timeout that retries once before telling the view that nothing was
 * found.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.nortetia.roav.base.model.ErrorEvent;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.bluetooth.BluetoothSwitchStateReceiver;
import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargerConnectionPresenter extends BasePresenter<ChargerConnectionView>
    implements ConnectionPresenter {

  private BluetoothDevice connectingDevice;

  private Context context;

  private BleSupport bluetoothHelper;
  private BleManager bleManager;

  /**
   * True from manualConnect until the next success or failure callback; failures reported while it
   * is false are ignored.
   */
  private boolean connecting;
  /**
   * Set on the handler's thread when a matching device is seen; the scan timeout reads it to
   * decide whether to retry.
   */
  private boolean deviceFound;

  // 记录连接失败次数.
  private int failedAttempts;
  /**
   * Gates onLeScan results and makes stopScan do nothing when no scan is running.
   */
  private boolean scanning;

  private final SwitchStateReceiver switchStateReceiver;
  private BleScanCallback scanCallback;

  public ChargerConnectionPresenter(Context context) {
    connecting = false;
    failedAttempts = 0;
    deviceFound = false;

    this.context = context;

    bluetoothHelper = BleSupport.getInstance(context);
    switchStateReceiver = new SwitchStateReceiver();
    scanCallback = new BleScanCallback();

    // Runs before any listener is registered; detach later calls forceConnect if the manager
    // reports disconnected.
    BleManager.getInstance().forceDisconnect();
  }

  /**
   * Matching uses a case-insensitive prefix: "Roav Spectrum 2" is upper-cased to "ROAV SPECTRUM 2"
   * and accepted, while a device with no name is rejected before getName is dereferenced.
   */
  private boolean isTargetDevice(BluetoothDevice device) {
    return device != null && device.getName() != null && (device.getName()
        .toUpperCase()
        .startsWith("ROAV HALO")
        || device.getName().toUpperCase().startsWith("ROAV SPECTRUM"));
  }

  private void manualConnect(BluetoothDevice device) {
    connectingDevice = device;
    connecting = true;

    connectBle(device);
  }

  private void connectBle(BluetoothDevice device) {
    // Requires attach to have run, since bleManager is assigned there.
    bleManager.startAddDevice(device);
  }

  private void saveDeviceInfo(BluetoothDevice device) {
    // Writes to the "f4-app" store that ConnectionState reads; the presence of
    // remote_device_address there marks a device as saved.
    SharedPrefs prefs = SharedPrefs.getInstance(context, "f4-app");
    prefs.putBoolean("init_finish", true);
    prefs.putString("remote_device_name", device.getName());
    prefs.putString("remote_device_address", device.getAddress());
    AppLogger.debug("saveDeviceAddress", device.getAddress());
    prefs.putBoolean("settings_welcome", true);

    prefs.commit();
  }

  @Override
  public void detach() {
    super.detach();
    bleManager.removePendingListener(bleCallback);
    bluetoothHelper.removeScanCallback(scanCallback);
    bluetoothHelper.removeStateListener(switchStateReceiver);
    if (bleManager.isDisconnected()) {
      bleManager.forceConnect();
    }
  }

  @Override
  public void connectDevice(BluetoothDevice device) {
    manualConnect(device);
  }

  @Override
  public void attach(ChargerConnectionView chargerView) {
    super.attach(chargerView);
    // Only one of the two view requests is made per attach, so the location permission request
    // waits while Bluetooth is off.
    if (!bluetoothHelper.isEnabled()) {
      // ensure bluetooth is enabled.
      chargerView.requestBluetoothEnable();
    } else {
      chargerView.onRequestLocationPermission();
    }

    bleManager = BleManager.getInstance();

    // Each registration here has a matching removal in detach.
    bleManager.addPendingListener(bleCallback);
    bluetoothHelper.addScanCallback(scanCallback);
    bluetoothHelper.addStateListener(switchStateReceiver);
  }

  /**
   * Scan timeout. Ten seconds after startScan it checks deviceFound. On the first attempt it stops
   * the scan, restarts it 2 seconds later and reschedules itself for another 10 seconds. On the
   * second attempt it stops scanning and reports that no device was found, so a search that finds
   * nothing gives up after about 20 seconds. Once any device is found, it does nothing.
   */
  Runnable stopScanRunnable = new Runnable() {
    @Override
    public void run() {
      AppLogger.debug(tag,
          "stopScanRunnablestartConnectTime+" + scanAttempts + "hasFoundDevice" + deviceFound);
      if (!deviceFound) {
        if (scanAttempts == 1) {
          bluetoothHelper.stopScan();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              bluetoothHelper.startScan();
            }
          }, 2000);
          scanAttempts++;
          handler.postDelayed(stopScanRunnable, 10000);
        } else {
          stopScan();
          view.onNoDeviceFound();
        }
      }
    }
  };
  /**
   * 1 during the first scan window and 2 during the retry; startScan resets it.
   */
  private int scanAttempts = 0;

  @Override
  public void startScan() {
    bluetoothHelper.startScan();
    scanning = true;
    scanAttempts = 1;
    deviceFound = false;
    // deviceFound is reset before the timeout is posted, so a find from an earlier scan cannot
    // suppress this scan's retry.
    handler.postDelayed(stopScanRunnable, 10000);
  }

  @Override
  public void stopScan() {
    // The guard stops a repeated stopScan, such as one from onBluetoothOn after the timeout
    // already stopped scanning, from calling the helper again.
    if (!scanning) return;
    bluetoothHelper.stopScan();
    scanning = false;
    if (handler != null) {
      // Cancels the pending timeout so a manual stop does not later report that no device was
      // found.
      handler.removeCallbacks(stopScanRunnable);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onErrorEvent(ErrorEvent errorEvent) {
  }

  BleEventCallback bleCallback = new BleEventCallback() {

    @Override
    public void onServiceBound() {

    }

    @Override
    public void onAuthStarted(BluetoothDevice device) {
    }

    @Override
    public void onConnectSuccess(BluetoothDevice device) {
      // The device is saved before view.onConnectSuccess, so the stored address is written before
      // the view reacts.
      AnalyticsTracker.trackEvent("Connect Device", "Connect_Success");
      AppLogger.debug(tag, "ManualConnect onConnectSuccess");
      saveDeviceInfo(device);
      view.onConnectSuccess();
      connecting = false;
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
      // Only failures of a connection started through connectDevice are counted; clearing the flag
      // makes a repeated failure callback count once.
      if (connecting) {
        connecting = false;
        failedAttempts++;
        view.onConnectFailed();
        AnalyticsTracker.trackEvent("Connect Device", "Connect_Failed");

        // show the tip from the second failure on.
        if (failedAttempts > 1) {
          view.showConnectionFailedTip();
        }
      }
    }
  };

  /**
   * bluetooth scan callback.
   */
  private class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    private List<BluetoothDevice> foundDevices = new ArrayList<>();

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
      // Every advertisement from a matching device is forwarded, so the view may receive the same
      // device repeatedly; the work is posted so that deviceFound and the view are touched on the
      // handler's thread.
      if (isTargetDevice(device) && scanning) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            deviceFound = true;
            view.onDeviceFound(device);
          }
        });
      }
    }
  }

  class SwitchStateReceiver extends BluetoothSwitchStateReceiver {
    @Override
    public void onBluetoothOff() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          view.hideErrorTipView();
        }
      });
    }

    @Override
    public void onBluetoothOn() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // When Bluetooth comes back on, the view is reset and any running scan is stopped with
          // its timeout cancelled.
          view.onConnectionReset();
          stopScan();
        }
      });
    }
  }
}

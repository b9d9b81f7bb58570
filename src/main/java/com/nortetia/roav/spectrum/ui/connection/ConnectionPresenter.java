/*
 * Operations the connection screen calls on its presenter: connect to a chosen device, and start
 * or stop scanning for nearby devices.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.base.presenter.Presenter;

public interface ConnectionPresenter extends Presenter<ChargerConnectionView> {
  void connectDevice(BluetoothDevice device);

  // start to scan devices around.
  void startScan();

  void stopScan();
}

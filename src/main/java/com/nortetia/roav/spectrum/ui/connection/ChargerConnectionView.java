/*
 * Declares callbacks only: the presenter reports one found device or none, a connection success,
 * failure or reset, and asks the screen to enable Bluetooth or request location permission.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.base.ui.BaseView;

/**
 * View contract of the charger scan and connect screen, driven by ChargerConnectionPresenter.
 */
public interface ChargerConnectionView extends BaseView {
    void onDeviceFound(BluetoothDevice device);

    void onNoDeviceFound();

    void onConnectSuccess();

    void onConnectFailed();

    void showConnectionFailedTip();

    void onConnectionReset();

    void hideErrorTipView();

    void requestBluetoothEnable();

    void onRequestLocationPermission();
}

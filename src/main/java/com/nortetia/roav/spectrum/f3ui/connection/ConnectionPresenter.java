/*
 * Turns BLE connection callbacks into ConnectionView updates and remembers whether the current
 * attempt began with connect(). The constructor registers a BLE listener and an EventBus
 * subscriber, and detach must be called to remove both. connect acts as a toggle, disconnecting
 * when linked and connecting otherwise. The state codes given to the view are 0 connected, 1
 * connecting, 2 disconnected and 3 disconnecting; the connecting and disconnecting codes appear
 * only for attempts started by connect().
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.nortetia.roav.bluetooth.ble.BleEventCallback;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.f3ui.setting.SettingPanel;
import com.nortetia.roav.spectrum.util.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionPresenter { 


    private static final String TAG = ConnectionPresenter.class.getSimpleName();

    ConnectionView view;

    private final BleManager bleManager;

    /**
     * Set by connect and cleared by both onConnected and onDisconnected; it gates the in-progress
     * states, the failure reporting and the analytics events.
     */
    private boolean connectingByUser;

    private boolean connected;

    /**
     * Counts failed user-started attempts in a row and is reset to zero by any successful
     * connection.
     */
    int failCount = 0;

    private Context context;



    public ConnectionPresenter(ConnectionView view) {
        context = VivaApplication.getAppContext();
        this.view = view;
        bleManager = BleManager.getInstance();
        bleManager.addListener(bleListener);
        EventBus.getDefault().register(this);
    }

    public void detach() {
        bleManager.removeListener(bleListener);
        EventBus.getDefault().unregister(this);
    }

    public void connect() {
        // Does nothing while the service is unbound, so connectingByUser stays unchanged.
        if(!bleManager.isServiceBound()){
            return ;
        }
        connectingByUser = true;
        if (bleManager.isConnected()) {
            bleManager.forceDisconnect();

        } else {
            bleManager.forceConnect();
        }
    }

    /**
     * Any SettingPanel posted on EventBus restarts the view animation on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLedSwitch(SettingPanel settingPanel) {
        view.startAnimation();
    }

    BleEventCallback bleListener = new BleEventCallback() {
        @Override
        public void onConnecting(BluetoothDevice device) {
            AppLogger.debug(TAG, "onConnecting");
            if (connectingByUser) {
                view.setConnectState(1);
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogger.debug(TAG, "onConnected");
            // The connected state is shown for automatic connections as well as user-started ones.
            view.setConnectState(0);

            if (connectingByUser) {
                AppLogger.debug(TAG, "ManualConnect onConnectSuccess");
                AnalyticsTracker.trackEvent("Connect Device", "Connect_Success");
            }
            connected = true;
            connectingByUser = false;

            failCount = 0;

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            AppLogger.debug(TAG, "onDisconnecting");
            if (connectingByUser) {
                view.setConnectState(3);
            }

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogger.debug(TAG, "onDisconnected");
            // Reported as a failure only when the user started it and auto-connect is on: the
            // first failure shows the error text with failCount 1, and the second raises it to 2,
            // which also opens the failure tip. Every other disconnect just shows state 2.
            if (connectingByUser && BleManager.getInstance().isAutoConnect()) {
                AppLogger.debug(TAG, "ManualConnect onConnectFailed");
                view.showConnectFailed();
                failCount++;
                if(failCount > 1){
                    view.showFailedTip();
                }
                AnalyticsTracker.trackEvent("Connect Device", "Connect_Failed");
            } else {
                view.setConnectState(2);
            }
            connected = false;

            connectingByUser = false;

        }

        @Override
        public void onServiceConnected() {
            if (bleManager.isConnected()) {
                connected = true;
            }else if(bleManager.isDisconnected()){
               bleManager.startAutoConnect();
            }
            view.setConnectedState(bleManager.getConnectionState());
        }

    };
}

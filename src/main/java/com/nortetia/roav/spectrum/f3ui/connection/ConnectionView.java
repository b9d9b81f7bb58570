/*
 * Callbacks a connection screen implements so its presenter can show connection state, failures
 * and animation.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

public interface ConnectionView  { 
    void setConnectState(int connectionState);
    void showConnectFailed();

    void startAnimation();

    void showFailedTip();

    void setConnectedState(int connectionState);
}

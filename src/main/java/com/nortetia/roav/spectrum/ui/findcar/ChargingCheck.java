/*
 * Has a single method, so a lambda can implement it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

/**
 * check() is true while the charger counts as charging; BluetoothConnectionMonitor reports its
 * Bluetooth link.
 */
public interface ChargingCheck {
    boolean check();
}

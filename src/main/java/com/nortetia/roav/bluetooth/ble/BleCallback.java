/*
 * Empty marker interface; BleConfig keeps one in its callback slot.
 */
package com.nortetia.roav.bluetooth.ble;

public interface BleCallback {
}

/*
 * No-argument, no-result unit of work; implementations carry whatever state they need themselves.
 */
package com.nortetia.roav.bluetooth.ble;

/**
 * Work that ServiceStateRunnable runs through execute.
 */
interface ServiceStateTask {
    void execute();
}

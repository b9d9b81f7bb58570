/*
 * Abstract service that parses getUuidString into serviceUuid during construction, before any
 * subclass field is initialized.
 */
package com.nortetia.roav.bluetooth;

import android.app.Service;

import java.util.UUID;

public abstract class SPPClientService extends Service {
    private final int connectTimeout = 300;
    private final UUID serviceUuid = UUID.fromString(getUuidString());
    private int connectAttempts = 0;
    private int retryDelay = 1000;

    protected abstract String getUuidString();

}

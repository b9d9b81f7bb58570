/*
 * Builds a set of three BLE configs that share the same service, characteristic, read and write
 * UUIDs and differ only in their four-byte payload. baseCharacteristicBuilder supplies the shared
 * UUIDs. buildServiceConfig sets one payload on each builder and puts heartbeatBytes in the
 * primary slot, handshakeBytes in the secondary and disconnectBytes in the tertiary.
 */
package com.nortetia.roav.spectrum.ble;

import com.nortetia.roav.bluetooth.ble.BleConfig;
import com.nortetia.roav.bluetooth.ble.BleConfigSet;

public class BleServiceConfig {

    public static BleConfigSet buildServiceConfig() {

        // Each call to baseCharacteristicBuilder returns a new builder, so setting one config's
        // payload leaves the other two unchanged.
        BleConfig primaryConfig = baseCharacteristicBuilder()
                .setPayload(heartbeatBytes)
                .build();

        BleConfig secondaryConfig = baseCharacteristicBuilder()
                .setPayload(handshakeBytes)
                .build();

        BleConfig tertiaryConfig = baseCharacteristicBuilder()
                .setPayload(disconnectBytes)
                .build();

        return new BleConfigSet.Builder()
                .setTertiaryConfig(tertiaryConfig)
                .setSecondaryConfig(secondaryConfig)
                .setPrimaryConfig(primaryConfig)
                .build();
    }

    /**
     * Each payload is four bytes, and only the first byte differs among the three.
     */
    private static final byte[] handshakeBytes = {1, 0, 0, 0};
    private static final byte[] heartbeatBytes = {32, 0, 0, 0};
    private static final byte[] disconnectBytes = {66, 0, 0, 0};

    /**
     * Public, so other code can start from the same UUIDs. The service and read UUIDs are the same
     * string.
     */
    public static BleConfig.Builder baseCharacteristicBuilder() {

        return new BleConfig.Builder()
                .setServiceUuid("2c7e8251-2877-41c3-b46e-cf057c562023")
                .setCharacteristicUuid("5e9bf2a8-f93f-4481-a67e-3b2f4a07891a")
                .setReadUuid("2c7e8251-2877-41c3-b46e-cf057c562023")
                .setWriteUuid("8ac32d3f-5cb9-4d44-bec2-ee689169f626");
    }
}

/*
 * Holds a set of BLE UUID strings and a byte payload. The values are gathered by a fluent Builder
 * and copied field by field in the private constructor, and cannot be changed afterwards.
 * BleManager uses one config's service and characteristic UUIDs and its payload to write a
 * disconnect command. RoavBLEService uses another config's UUIDs to write the payload and to
 * listen for the reply. Any setter that is not called leaves its field null.
 */
package com.nortetia.roav.bluetooth.ble;

public class BleConfig {
    private String serviceUuid;
    private String characteristicUuid;
    private String readUuid;
    private String writeUuid;
    private byte[] payload;
    private BleCallback callback;


    private BleConfig(BleConfig.Builder builder) {
        this.serviceUuid = builder.serviceUuid;
        this.characteristicUuid = builder.characteristicUuid;
        this.readUuid = builder.readUuid;
        this.writeUuid = builder.writeUuid;
        this.payload = builder.payload;
        this.callback = builder.callback;
    }

    public String getServiceUuid() {
        return this.serviceUuid;
    }

    public String getCharacteristicUuid() {
        return this.characteristicUuid;
    }

    public String getReadUuid() {
        return this.readUuid;
    }

    public String getWriteUuid() {
        return this.writeUuid;
    }

    /**
     * Returns the same array the Builder received, not a copy, so changes made to it after build
     * show up here and in every write that uses it.
     */
    public byte[] getPayload() {
        return this.payload;
    }

    public static final class Builder {
        private String serviceUuid;
        private String characteristicUuid;
        private String readUuid;
        private String writeUuid;
        private byte[] payload;
        private BleCallback callback;

        public Builder() {
        }

        public BleConfig.Builder setServiceUuid(String serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public BleConfig.Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate BleConfig from the builder's
         * current values.
         */
        public BleConfig build() {
            return new BleConfig(this);
        }

        public BleConfig.Builder setCharacteristicUuid(String characteristicUuid) {
            this.characteristicUuid = characteristicUuid;
            return this;
        }

        public BleConfig.Builder setReadUuid(String readUuid) {
            this.readUuid = readUuid;
            return this;
        }

        public BleConfig.Builder setWriteUuid(String writeUuid) {
            this.writeUuid = writeUuid;
            return this;
        }
    }
}

/*
 * Holds up to three BleConfig objects in primary, secondary and tertiary slots, set through its
 * Builder and read-only afterwards. RoavBLEService reads the secondary slot for its handshake
 * write, and BleManager reads the tertiary slot for its disconnect command. Both of those slots
 * must be set before BleManager.init runs and the service is created, because their getters are
 * called without null checks. Slots that are not set stay null.
 */
package com.nortetia.roav.bluetooth.ble;

public class BleConfigSet {
    private BleConfig primaryConfig;
    private BleConfig secondaryConfig;
    private BleConfig tertiaryConfig;


    private BleConfigSet(Builder builder) {
        this.primaryConfig = builder.primaryConfig;
        this.secondaryConfig = builder.secondaryConfig;
        this.tertiaryConfig = builder.tertiaryConfig;
    }

    public BleConfig getPrimaryConfig() {
        return primaryConfig;
    }


    public BleConfig getSecondaryConfig() {
        return secondaryConfig;
    }


    public BleConfig getTertiaryConfig() {
        return tertiaryConfig;
    }


    public static final class Builder {
        private BleConfig primaryConfig;

        private BleConfig secondaryConfig;

        private BleConfig tertiaryConfig;

        public Builder() {
        }


        public Builder setPrimaryConfig(BleConfig config) {
            this.primaryConfig = config;
            return this;
        }

        public BleConfigSet build() {
            return new BleConfigSet(this);
        }


        public Builder setSecondaryConfig(BleConfig config) {
            this.secondaryConfig = config;
            return this;
        }


        public Builder setTertiaryConfig(BleConfig config) {
            this.tertiaryConfig = config;
            return this;
        }
    }
}

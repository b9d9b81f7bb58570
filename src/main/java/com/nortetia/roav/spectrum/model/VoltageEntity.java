/*
 * Holds one voltage reading for a device address: a timestamp, a voltage value and a type code
 * that is BATTERY_VOLTAGE or ENERGY_VOLTAGE. Instances are made only through the nested Builder,
 * whose values the private constructor copies in through the setters. The setters stay public, so
 * a reading can still be changed after it is built.
 */
package com.nortetia.roav.spectrum.model;

import java.io.Serializable;

public class VoltageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String adviceAddress;
    private Long time;//时间戳
    private Float voltage;//电压
    private int voltageType;//电压类型： 电池电压， 车辆电源电压
    public static final Float VALID_VOLTAGE = 0f;

    public static final int BATTERY_VOLTAGE = 0;//电池电压
    public static final int ENERGY_VOLTAGE = 1;//车辆电源电压


    /**
     * The builder's fields are boxed, so these calls pick the setTime(Long) and setVoltage(Float)
     * overloads, and a field left unset stays null here instead of throwing while unboxing.
     */
    private VoltageEntity(Builder builder) {
        setAdviceAddress(builder.adviceAddress);
        setTime(builder.time);
        setVoltage(builder.voltage);
        setVoltageType(builder.voltageType);
    }

    public String getAdviceAddress() {
        return adviceAddress;
    }

    public void setAdviceAddress(String adviceAddress) {
        this.adviceAddress = adviceAddress;
    }

    /**
     * Unboxes the stored Long, so this throws NullPointerException when the reading was built
     * without calling time(...).
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Unboxes the stored Float, so a reading built without voltage(...) throws
     * NullPointerException here.
     */
    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }

    public void setVoltageType(int voltageType) {
        this.voltageType = voltageType;
    }

    public int getVoltageType() {
        return voltageType;
    }

    public static final class Builder {
        private String adviceAddress;
        private Long time;
        private Float voltage;
        /**
         * Stays 0, which equals BATTERY_VOLTAGE, when voltageType(...) is never called.
         */
        private int voltageType;
        private int batteryState;

        public Builder() {
        }

        public Builder adviceAddress(String val) {
            adviceAddress = val;
            return this;
        }

        public Builder time(Long val) {
            time = val;
            return this;
        }

        public Builder voltage(Float val) {
            voltage = val;
            return this;
        }

        public Builder voltageType(int val) {
            voltageType = val;
            return this;
        }

        public Builder batteryState(int val) {
            batteryState = val;
            return this;
        }

        public VoltageEntity build() {
            return new VoltageEntity(this);
        }
    }
}

/*
 * Location settings built through Builder and passed between components as a Parcelable. The
 * Builder copies its fields into the private constructor, writeToParcel flattens them, and CREATOR
 * rebuilds them through the Parcel constructor. The parcel is a fixed sequence of longs and ints
 * with no field tags, so the write and read orders must stay identical. Booleans travel as ints, 1
 * for true and 0 for false.
 */
package com.nortetia.roav.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location request sent to MultiLocationService as the LOCATION_REQUEST_CONFIG extra. The priority
 * set here is the mode the service reads, and the minimum distance is also the smallest
 * displacement of the GPS and Google engines.
 */
public class LocationRequest2 implements Parcelable {

    private long interval;
    private long timeout;
    private boolean timeoutEnabled;
    private int priority;
    private int minDistance;
    private long maxWaitTime;
    private boolean batchEnabled;
    private boolean stayStill;

    private LocationRequest2(Builder builder) {
        this.interval = builder.interval;
        this.timeout = builder.timeout;
        this.timeoutEnabled = builder.timeoutEnabled;
        this.priority = builder.priority;
        this.minDistance = builder.minDistance;
        this.maxWaitTime = builder.maxWaitTime;
        this.batchEnabled = builder.batchEnabled;
    }

    /**
     * Reads in exactly the order writeToParcel writes: interval, timeout, timeoutEnabled,
     * priority, minDistance, maxWaitTime, batchEnabled, stayStill; moving one read would shift
     * every later value.
     */
    private LocationRequest2(Parcel in) {
        interval = in.readLong();
        timeout = in.readLong();
        // Any nonzero int reads as true.
        timeoutEnabled = in.readInt() != 0;
        priority = in.readInt();
        minDistance = in.readInt();
        maxWaitTime = in.readLong();
        batchEnabled = in.readInt() != 0;
        stayStill = in.readInt() != 0;
    }

    public long getInterval() {
        return interval;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    /**
     * Returns the same field that setPriority and Builder.setPriority write.
     */
    public int getMode() {
        return priority;
    }

    /**
     * The only setter on a built request, so the mode can change after build; the new value
     * travels with the next writeToParcel.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getMinDistance() {
        return minDistance;
    }

    /**
     * Same field as getMinDistance, so the two can never differ.
     */
    public int getSmallestDisplacement() {
        return minDistance;
    }

    /**
     * Nothing sets it, so it stays false.
     */
    public boolean isStayStill() {
        return stayStill;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(interval);
        dest.writeLong(timeout);
        dest.writeInt(timeoutEnabled ? 1 : 0);
        dest.writeInt(priority);
        dest.writeInt(minDistance);
        dest.writeLong(maxWaitTime);
        dest.writeInt(batchEnabled ? 1 : 0);
        dest.writeInt(stayStill ? 1 : 0);
    }

    /**
     * Required by the Parcelable contract; Android reads this static field to rebuild the request
     * from an extra.
     */
    public static final Creator<LocationRequest2> CREATOR = new Creator<LocationRequest2>() {
        @Override
        public LocationRequest2 createFromParcel(Parcel in) {
            return new LocationRequest2(in);
        }

        @Override
        public LocationRequest2[] newArray(int size) {
            // Used when unparcelling arrays; the returned elements are all null.
            return new LocationRequest2[size];
        }
    };

    /**
     * Every field is 0 or false until set, and each setter returns the builder for chaining. build
     * can be called repeatedly, each time giving a new request with the current values.
     */
    public static class Builder {
        private long interval;
        private long timeout;
        private boolean timeoutEnabled;
        private int priority;
        private int minDistance;
        private long maxWaitTime;
        private boolean batchEnabled;

        public Builder() {
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setTimeoutEnabled(boolean timeoutEnabled) {
            this.timeoutEnabled = timeoutEnabled;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(int minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        /**
         * Kept with the request; no engine reads it.
         */
        public Builder setMaxWaitTime(long maxWaitTime) {
            this.maxWaitTime = maxWaitTime;
            return this;
        }

        /**
         * Kept with the request; no engine reads it.
         */
        public Builder setBatchEnabled(boolean batchEnabled) {
            this.batchEnabled = batchEnabled;
            return this;
        }

        public LocationRequest2 build() {
            return new LocationRequest2(this);
        }
    }
}

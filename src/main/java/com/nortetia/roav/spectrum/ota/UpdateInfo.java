/*
 * Package-private fields with no getters or setters, so only code in this package reads them. Only
 * the Builder sets them, through the private constructor.
 */
package com.nortetia.roav.spectrum.ota;

/**
 * Values are copied from the builder once, in the constructor. Builder fields that were never set
 * keep the Java defaults: false, 0 and null.
 */
public class UpdateInfo {
    boolean forceUpdate;
    boolean fullPackage;
    int versionCode;
    int appVersion;
    /**
     * Stored as given; nothing here checks its length or format.
     */
    String md5;
    String filePath;
    /**
     * An int, so a size above Integer.MAX_VALUE cannot be held.
     */
    int fileSize;
    String fileName;

    private UpdateInfo(Builder builder){
        this.forceUpdate = builder.forceUpdate;
        this.fullPackage = builder.fullPackage;
        this.versionCode = builder.versionCode;
        this.appVersion = builder.appVersion;
        this.md5 = builder.md5;
        this.fileName = builder.fileName;
        this.filePath = builder.filePath;
        this.fileSize = builder.fileSize;
    }

    /**
     * Fluent builder: each setter returns this so calls can be chained.
     */
    public static final class Builder{
        /**
         * A builder can be reused. Each setter overwrites only its own field, and the other fields
         * keep their earlier values.
         */
        private boolean forceUpdate;
        private boolean fullPackage;
        private int versionCode;
        private int appVersion;
        private String md5;
        private String filePath;
        private int fileSize;
        private String fileName;
        public Builder setForceUpdate(boolean forceUpdate){
            this.forceUpdate = forceUpdate;
            return this;
        }
        public Builder setFullPackage(boolean fullPackage){
            this.fullPackage = fullPackage;
            return this;
        }
        public Builder setVersionCode(int versionCode){
            this.versionCode = versionCode;
            return this;
        }
        public Builder setAppVersion(int appVersion){
            this.appVersion = appVersion;
            return this;
        }
        public Builder setMd5(String md5){
            this.md5 = md5;
            return this;
        }
        public Builder setFilePath(String filePath){
            this.filePath = filePath;
            return this;
        }
        public Builder setFileSize(int fileSize){
            this.fileSize = fileSize;
            return this;
        }
        /**
         * No null check is made, so a null name is kept and copied into the built object.
         */
        public Builder setFileName(String fileName){
            this.fileName = fileName;
            return this;
        }
        /**
         * Every call returns a new UpdateInfo. Changing the builder afterwards does not affect ones
         * already built.
         */
        public UpdateInfo build(){
            return new UpdateInfo(this);
        }
    }

}

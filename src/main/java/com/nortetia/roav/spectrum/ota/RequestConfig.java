package com.nortetia.roav.spectrum.ota;

/**
 * Values are copied from the builder once, in the constructor. Builder fields that were never set
 * keep the Java defaults: false, 0 and null.
 */
public class RequestConfig {
    boolean cacheEnabled;
    boolean retryEnabled;
    int retryCount;
    int timeoutSeconds;
    String url;
    String method;
    int maxSize;
    String tag;

    private RequestConfig(RequestConfigBuilder builder){
        this.cacheEnabled = builder.cacheEnabled;
        this.retryEnabled = builder.retryEnabled;
        this.retryCount = builder.retryCount;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.url = builder.url;
        this.tag = builder.tag;
        this.method = builder.method;
        this.maxSize = builder.maxSize;
    }

    /**
     * Fluent builder: each setter returns this so calls can be chained.
     */
    public static final class RequestConfigBuilder{
        private boolean cacheEnabled;
        private boolean retryEnabled;
        private int retryCount;
        private int timeoutSeconds;
        private String url;
        private String method;
        private int maxSize;
        private String tag;
        public RequestConfigBuilder setCacheEnabled(boolean cacheEnabled){
            this.cacheEnabled = cacheEnabled;
            return this;
        }
        public RequestConfigBuilder setRetryEnabled(boolean retryEnabled){
            this.retryEnabled = retryEnabled;
            return this;
        }
        public RequestConfigBuilder setRetryCount(int retryCount){
            this.retryCount = retryCount;
            return this;
        }
        public RequestConfigBuilder setTimeoutSeconds(int timeoutSeconds){
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }
        public RequestConfigBuilder setUrl(String url){
            this.url = url;
            return this;
        }
        public RequestConfigBuilder setMethod(String method){
            this.method = method;
            return this;
        }
        public RequestConfigBuilder setMaxSize(int maxSize){
            this.maxSize = maxSize;
            return this;
        }
        public RequestConfigBuilder setTag(String tag){
            this.tag = tag;
            return this;
        }
        // Update-info names (SettingPresenter) onto the fields UpdateDeviceActivity.startFromUpdateInfo
        // reads them from.
        public RequestConfigBuilder setVersionCode(int versionCode){
            return setRetryCount(versionCode);
        }
        public RequestConfigBuilder setAppVersion(int appVersion){
            return setTimeoutSeconds(appVersion);
        }
        public RequestConfigBuilder setMd5(String md5){
            return setUrl(md5);
        }
        public RequestConfigBuilder setFileName(String fileName){
            return setTag(fileName);
        }
        public RequestConfigBuilder setFilePath(String filePath){
            return setMethod(filePath);
        }
        public RequestConfigBuilder setFileSize(int fileSize){
            return setMaxSize(fileSize);
        }
        public RequestConfigBuilder setFullPackage(boolean fullPackage){
            return setRetryEnabled(fullPackage);
        }
        public RequestConfigBuilder setForceUpdate(boolean forceUpdate){
            return setCacheEnabled(forceUpdate);
        }
        /**
         * Every call returns a new config. Changing the builder afterwards does not affect configs
         * already built.
         */
        public RequestConfig build(){
            return new RequestConfig(this);
        }
    }

}

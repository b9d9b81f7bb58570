/*
 * Passes transactionType to BaseRequest and stores the other values as given in package-private
 * fields. Nothing is checked, so null strings stay null and a version code of 0 is kept.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.netnew.BaseRequest;

/**
 * Body of the firmware upgrade check; the field names are the JSON keys the server reads.
 */
public class JsonDataRequest extends BaseRequest {
    String device_type;
    String app_name;
    String version_name;
    String device_code;
    int version_code;

    public JsonDataRequest(String transactionType, String deviceType, String appName, String versionName, String deviceCode, int versionCode) {
        super(transactionType);
        this.device_type = deviceType;
        this.app_name = appName;
        this.version_name = versionName;
        this.device_code = deviceCode;
        this.version_code = versionCode;
    }
}

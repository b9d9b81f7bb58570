/*
 * Carries the result of an update check for an app and a device: version numbers and names,
 * upgrade flags, release notes and the full package file to fetch. Both classes are Serializable,
 * so the result can be passed as a whole, and toString prints every field for logging.
 */
package com.nortetia.roav.spectrum.ota;

import android.support.annotation.Keep;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class UpdateDataResponse extends BaseResponse implements Serializable{
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public String app_name;
    public int app_version;
    public String app_version_name;
    public int current_version;
    public String current_version_name;
    public String device_type;
    public boolean force_upgrade;
    public AppUpgradeFile full_package;
    public String introduction;
    public int upgrade_flag;
    public int upgrade_type;

    @Keep
    public class AppUpgradeFile implements Serializable{
        private static final long serialVersionUID = 1L;
        public String file_md5;
        public String file_name;
        public String file_path;
        public int file_size;

        @Override
        public String toString() {
            return "AppUpgradeFile{" +
                    "file_md5='" + file_md5 + '\'' +
                    ", file_name='" + file_name + '\'' +
                    ", file_path='" + file_path + '\'' +
                    ", file_size=" + file_size +
                    '}';
        }
    }

    @Override
    public String toString() {
        // full_package is printed through AppUpgradeFile.toString, or as null when the response
        // has no package.
        return "UpdateDataResponse{" +
                "app_name='" + app_name + '\'' +
                ", app_version=" + app_version +
                ", app_version_name='" + app_version_name + '\'' +
                ", current_version=" + current_version +
                ", current_version_name='" + current_version_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", force_upgrade=" + force_upgrade +
                ", full_package=" + full_package +
                ", introduction='" + introduction + '\'' +
                ", upgrade_flag=" + upgrade_flag +
                ", upgrade_type=" + upgrade_type +
                '}';
    }
}

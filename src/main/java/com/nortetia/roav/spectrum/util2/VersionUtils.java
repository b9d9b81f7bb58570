/*
 * Converts three-part dotted versions to one int and back, and checks device codes by length and
 * prefix.
 */
package com.nortetia.roav.spectrum.util2;

import android.text.TextUtils;

import com.nortetia.roav.utils.number.NumberParser;

public class VersionUtils {

    public static int parseVersionCode(String version) throws Exception {
        if (TextUtils.isEmpty(version)) throw new Exception("current version is invalid!");

        // split drops trailing empty parts, so 1.2. yields two items and is rejected.
        String[] items = version.split("\\.");
        if (items.length == 3) {
            int major = NumberParser.parseInt(items[0], -1);
            int minor = NumberParser.parseInt(items[1], -1);
            int patch = NumberParser.parseInt(items[2], -1);
            if (major < 0 || minor < 0 || patch < 0) throw new Exception("current version is invalid!");
            // Example: 1.2.3 gives 1*1000000 + 2*1000 + 3 = 1002003; minor and patch must stay
            // below 1000 to round-trip through formatVersionCode.
            return major * 1000 * 1000 + minor * 1000 + patch;
        }

        throw new Exception("current version is invalid!");
    }

    public static String formatVersionCode(int versionCode) {
        // Example: 1002003 gives major 1, remainder 2003, minor 2, patch 3, so 1.2.3.
        int major = versionCode / (1000 * 1000);
        versionCode = versionCode - (major * 1000 * 1000);
        int minor = versionCode / 1000;
        int patch = versionCode - (minor * 1000);
        return major + "." + minor + "." + patch;
    }

    public static boolean isValidDeviceCode(String deviceCode) {
        // Requires exactly 16 characters and one of the two prefixes; null is rejected.
        return (deviceCode != null) && deviceCode.length() == 16 && (deviceCode.startsWith("R5121") || deviceCode.startsWith("R5122"));
    }
}

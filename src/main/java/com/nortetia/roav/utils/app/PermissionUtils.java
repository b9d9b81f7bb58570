/*
 * One static check. Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED, gives
 * false.
 */
package com.nortetia.roav.utils.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    /**
     * True when the app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Reports which of the given runtime permissions the app does not hold, in request order.
 */
package com.nortetia.roav.spectrum.util2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static String[] getDeniedPermissions(Activity context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            int size = deniedPermissions.size();
            // Null, not an empty array, means none are denied; below Android M it is also null,
            // since permissions are granted at install, so callers must null-check. Example: three
            // requested with one denied gives a one-element array.
            if (size < 1) return null;

            return deniedPermissions.toArray(new String[size]);
        }
        return null;
    }
}

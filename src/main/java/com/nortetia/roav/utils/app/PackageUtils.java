package com.nortetia.roav.utils.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Static package-manager queries about this app's label and about activities in any installed app.
 */
public final class PackageUtils {

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * True when some app has an exported activity that handles the action.
     */
    public static boolean hasExportedActivity(Context context, String action) {
        // With flags 0, matches are not limited to activities in the default category.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(action), 0);
        for (ResolveInfo info : list) {
            // Entries without activity info are skipped. The first exported match returns at once.
            if (info.activityInfo != null && info.activityInfo.exported) {
                return true;
            }
        }
        // An empty result list also ends here.
        return false;
    }
}

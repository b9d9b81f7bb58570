/*
 * Guide that opens the MIUI hidden-apps config page for this app, passing its package name and
 * label as extras; unlike the other guides, it needs a Context to fill them in.
 */
package com.nortetia.roav.keepalive.autostart;

import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.utils.app.PackageUtils;

/**
 * MIUI 隐藏应用配置页
 */
class MiuiHiddenAppsGuide extends AutoStartGuide {

    /**
     * Held for the guide's lifetime; read each time buildIntent runs.
     */
    private Context context;

    MiuiHiddenAppsGuide(Context context) {
        this.context = context;
    }

    static boolean isHiddenAppsAvailable(Context context) {
        return PackageUtils.hasExportedActivity(context, "miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
    }

    @Override
    Intent buildIntent() {
        Intent intent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", PackageUtils.getAppName(context));
        return intent;
    }

    @Override
    String getManufacturer() {
        return "miui";
    }
}

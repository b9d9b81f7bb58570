/*
 * Guide that opens the Samsung app optimization page by its Intent action, listed only when
 * PackageUtils finds an exported activity for it; its URL key is "samsung".
 */
package com.nortetia.roav.keepalive.autostart;

import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.utils.app.PackageUtils;

/**
 * 三星优化管理界面
 */
class SamsungOptimizeGuide extends AutoStartGuide {

    static boolean isSamsungOptimizeAvailable(Context context) {
        return PackageUtils.hasExportedActivity(context, "com.samsung.android.sm.ACTION_APP_OPTIMIZATION_VIEW");
    }

    @Override
    Intent buildIntent() {
        return new Intent("com.samsung.android.sm.ACTION_APP_OPTIMIZATION_VIEW");
    }

    @Override
    String getManufacturer() {
        return "samsung";
    }

}

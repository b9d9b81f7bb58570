/*
 * Guide that opens the MIUI auto-start page through its Intent action, offered only when
 * PackageUtils finds an exported activity for that action; its URL key is "miui".
 */
package com.nortetia.roav.keepalive.autostart;

import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.utils.app.PackageUtils;

/**
 * MIUI 自启动管理页
 */
class MiuiAutoStartGuide extends AutoStartGuide {

    static boolean isOpAutoStartAvailable(Context context) {
        return PackageUtils.hasExportedActivity(context, "miui.intent.action.OP_AUTO_START");
    }

    @Override
    Intent buildIntent() {
        return new Intent("miui.intent.action.OP_AUTO_START");
    }

    @Override
    String getManufacturer() {
        return "miui";
    }

}

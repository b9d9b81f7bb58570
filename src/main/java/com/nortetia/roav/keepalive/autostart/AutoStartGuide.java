/*
 * Base for vendor settings guides: a subclass supplies the Intent and manufacturer key; startGuide
 * launches it, and getGuideUrl formats the key.
 */
package com.nortetia.roav.keepalive.autostart;

import android.content.Context;
import android.content.Intent;

/**
 * 不同厂商的自启动管理器导览
 */
public abstract class AutoStartGuide implements GuideProvider {

    @Override
    public void startGuide(Context context) {
        try {
            Intent intent = buildIntent();
            // NEW_TASK lets a non-Activity Context, such as a service, start the page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    abstract Intent buildIntent();

    abstract String getManufacturer();

    @Override
    public String getGuideUrl() {
        return Manufacturer.guideUrl(getManufacturer());
    }
}

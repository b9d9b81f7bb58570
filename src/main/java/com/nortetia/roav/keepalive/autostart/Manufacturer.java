/*
 * Lists vendors whose settings guides can be offered, each limited to an SDK range and optionally
 * one device model. On first use, getGuides builds the guides for which
 * PackageUtils.hasExportedActivity finds the target action, and keeps that list per enum constant.
 * guideUrl maps a manufacturer key to a relative page path.
 */
package com.nortetia.roav.keepalive.autostart;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public enum Manufacturer {
    SAMSUNG(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.O_MR1, null),
    MIUI(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.O_MR1, null);

    private int minSdk;
    private int maxSdk;
    private String requiredModel;

    Manufacturer(int minSdk, int maxSdk, String requiredModel) {
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.requiredModel = requiredModel;
    }

    static String guideUrl(String manufacturer) {
        // "miui" gives "/miui/guide.html".
        return String.format("/%s/guide.html", manufacturer);
    }

    /**
     * Cached per constant by getGuides; stays null while the SDK or model check fails, so those
     * checks rerun on each call.
     */
    private List<GuideProvider> guides;

    private List<GuideProvider> collectGuides(Context context) {

        if (Build.VERSION.SDK_INT < minSdk || Build.VERSION.SDK_INT > maxSdk) {
            return null;
        }
        if (requiredModel != null && !requiredModel.equals(Build.MODEL)) {
            return null;
        }

        List<GuideProvider> list = new ArrayList<>();
        // The order of adding sets the list order: for MIUI the hidden-apps page comes before
        // auto-start.
        switch (this) {
            case MIUI:
                if (MiuiHiddenAppsGuide.isHiddenAppsAvailable(context)) {
                    list.add(new MiuiHiddenAppsGuide(context));
                }

                if (MiuiAutoStartGuide.isOpAutoStartAvailable(context)) {
                    list.add(new MiuiAutoStartGuide());
                }
                break;
            case SAMSUNG:
                if (SamsungOptimizeGuide.isSamsungOptimizeAvailable(context)) {
                    list.add(new SamsungOptimizeGuide());
                }
                break;
        }
        return list;
    }

    public List<GuideProvider> getGuides(Context context) {
        if (guides == null) {
            guides = collectGuides(context);
        }

        return guides;
    }
}

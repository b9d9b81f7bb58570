package com.nortetia.roav.keepalive.autostart;

import android.content.Context;

/**
 * Implemented by AutoStartGuide for each vendor settings screen that Manufacturer offers.
 */
public interface GuideProvider {

    /**
     * 启动使用指南Activity
     *
     * @param context 上下文
     */
    void startGuide(Context context);

    /**
     * 获取指南内容
     *
     * @return 指南URL
     */
    String getGuideUrl();
}

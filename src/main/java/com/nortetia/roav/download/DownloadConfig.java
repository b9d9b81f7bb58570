/*
 * Holds engine-wide settings; threadCount has no setter, so every instance reports 3.
 */
package com.nortetia.roav.download;

/**
 * 下载引擎配置
 */
public class DownloadConfig {

    /**
     * Size of the fixed executor shared by every download's part tasks.
     */
    private int threadCount = 3;

    public DownloadConfig() {
    }

    public int getThreadCount() {
        return threadCount;
    }
}

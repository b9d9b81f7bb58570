/*
 * Minimal control surface of a download: start begins it, pause stops it.
 */
package com.nortetia.roav.download.core;

/**
 * 下载任务控制
 */
public interface TaskHandle {

    public void start();

    public void pause();
}

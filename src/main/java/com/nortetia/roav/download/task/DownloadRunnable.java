/*
 * A Runnable download job that can be canceled or paused and reports an integer status.
 */
package com.nortetia.roav.download.task;

public interface DownloadRunnable extends Runnable {
	
	/**
	 * 取消下载
	 */
	public void cancel();
	
	/**
	 * 暂停下载
	 */
	public void pause();
	
	/**
	 * 返回状态
	 * @return
	 */
	public int getStatus();
	
}

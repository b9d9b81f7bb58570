package com.nortetia.roav.download;

import com.nortetia.roav.download.error.DownloadException;

/**
 * 下载过程
 */

public interface DownloadListener {

	/**
	 * 下载启动
	 * @param key
	 */
	public void onStart(String key);
	
	/**
	 * 下载成功
	 * @param key
	 * @param path
	 */
	public void onSuccess(String key, String path);
	
	/**
	 * 下载失败
	 * @param key
	 * @param e
	 */
	public void onError(String key, DownloadException e);
	
	/**
	 * 已连接，是否支持断点续传
	 * @param key
	 * @param downloaded
	 * @param total
	 * @param acceptRanges
	 */
	public void onResumable(String key, long downloaded, long total, boolean acceptRanges);
	
	/**
	 * 下载进度
	 * @param key
	 * @param downloaded
	 * @param total
	 * @param percents
	 */
	public void onProgress(String key, long downloaded, long total, int percents);
	
	/**
	 * 暂停下载
	 * @param key
	 */
	public void onPause(String key);
	
	/**
	 * 取消下载
	 * @param key
	 */
	public void onCancel(String key);
	
	/**
	 * 正在连接
	 * @param key
	 */
	public void onConnecting(String key);
}

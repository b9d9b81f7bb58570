/*
 * Callbacks through which a download task reports, each keyed by the segment's integer id.
 */
package com.nortetia.roav.download.task;

import com.nortetia.roav.download.error.DownloadException;

public interface TaskListener {

	public void onComplete(int id);
	
	public void onError(int id, DownloadException e);
	
	public void onProgress(int id, long downloaded, long total);
	
	public void onPause(int id);
	
	public void onCancel(int id);
}

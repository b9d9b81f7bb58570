/*
 * Downloads a whole file in one pass: it sends no extra headers, requires HTTP 200 and keeps no
 * stored progress, so each run starts over.
 */
package com.nortetia.roav.download.task;

import com.nortetia.roav.download.core.DownloadRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 全量下载
 */
public class FullDownloadTask extends BaseDownloadTask {

	public FullDownloadTask(DownloadRecord record, DownloadInfo info, TaskListener listener) {
		super(record, info, listener);
	}

	@Override
	protected RandomAccessFile openRandomAccessFile(String directory, String restoreFileName, long offset) throws IOException {
		File file = new File(directory, restoreFileName);
		RandomAccessFile os = new RandomAccessFile(file, "rwd");
		// Ignores the offset and writes from byte 0 over any existing content; "rwd" writes each
		// update synchronously to storage.
		os.seek(0);
		return os;
	}
	
	@Override
	protected void saveInfo(DownloadInfo info) {
		// ignore
	}

	@Override
	protected void updateInfo(DownloadInfo info) {
		// ignore
	}

	@Override
	protected int getExpectedResponseCode() {
		return HttpURLConnection.HTTP_OK;
	}

	@Override
	protected Map<String, String> getRequestHeaders(DownloadInfo info) {
		// ignore
		return null;
	}

}

/*
 * Downloads one byte range with an HTTP Range request and requires 206 Partial Content. It keeps
 * the segment's progress in a DownloadStore, so a later run continues where the last one stopped.
 */
package com.nortetia.roav.download.task;

import com.nortetia.roav.download.core.DownloadRecord;
import com.nortetia.roav.download.store.DownloadStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持断点下载
 */
public class ResumableDownloadTask extends BaseDownloadTask {

	private final DownloadStore fileStore;
	
	public ResumableDownloadTask(DownloadRecord record, DownloadInfo info, DownloadStore fileStore, TaskListener listener) {
		super(record, info, listener);
		this.fileStore = fileStore;
	}
	
	@Override
	protected RandomAccessFile openRandomAccessFile(String directory, String fileName, long offset) throws IOException {
		File file = new File(directory, fileName);
		RandomAccessFile os = new RandomAccessFile(file, "rwd");
		// The offset is start plus downloaded, which matches the first byte asked for in the Range
		// header.
		os.seek(offset);
		return os;
	}
	
	@Override
	protected void saveInfo(DownloadInfo info) {
		// An existing entry for this file name and id is kept, so its stored progress is not
		// overwritten.
		if (fileStore.exists(info.getFileName(), info.getId())) {
			return;
		}
		fileStore.save(info);
	}

	@Override
	protected void updateInfo(DownloadInfo info) {
		fileStore.updateFinished(info.getFileName(), info.getId(), info.getDownloaded());
	}
	
	@Override
	protected int getExpectedResponseCode() {
		return HttpURLConnection.HTTP_PARTIAL;// 206
	}
	
	@Override
	protected Map<String, String> getRequestHeaders(DownloadInfo info) {
		Map<String, String> header = new HashMap<String, String>();
		// Example: start 1000, downloaded 200 and end 1999 give "bytes=1200-1999".
		header.put("Range", "bytes=" + (info.getStart() + info.getDownloaded()) + "-" + info.getEnd());
		return header;
	}

}

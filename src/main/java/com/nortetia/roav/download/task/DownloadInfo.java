/*
 * Describes one segment of a download: its URL, target file name, numeric id, byte range and a
 * mutable count of bytes already written.
 */
package com.nortetia.roav.download.task;

public class DownloadInfo {

	private final String fileName;
	private final String url;
	private final long start;
	private final long end;
	private final int id;

	/**
	 * The only mutable field; the copy loop raises it by each chunk written.
	 */
	private long downloaded;
	
	public DownloadInfo(String fileName, int id, String url, long downloaded) {
		// Start and end default to 0.
		this(fileName, id, url, 0, 0, downloaded);
	}

	public DownloadInfo(String fileName, int id, String url, long start, long end, long downloaded) {
		this.fileName = fileName;
		this.id = id;
		this.url = url;
		this.start = start;
		this.end = end;
		this.downloaded = downloaded;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}
	
	public int getId() {
		return id;
	}
	
	public String getUrl() {
		return url;
	}
	
	public long getStart() {
		return start;
	}
	
	public long getEnd() {
		return end;
	}
	
	public long getDownloaded() {
		return downloaded;
	}

}

/*
 * Immutable download request put together by a Builder, which fills in defaults for the file name
 * and thread count.
 */
package com.nortetia.roav.download;

import java.io.File;

/**
 * 下载请求构建
 */
public class DownloadRequest {
	
	private String url;
	private String fileName;
	private String directory;
	private int threadCount;
	
	private DownloadRequest(Builder builder) {
		this.url = builder.url;
		this.fileName = builder.fileName;
		this.directory = builder.directory;
		this.threadCount = builder.threadCount;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	/**
	 * A null directory gives the file name resolved against the working directory.
	 */
	public String getFilePath() {
		return new File(directory, fileName).getAbsolutePath();
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	
	@Override
	public String toString() {
		return String.format("[%s,%s] - %d - %s", fileName, directory, threadCount, url);
	}
	
	public static class Builder{
		private String url;
		private String fileName;
		private String directory;
		private int threadCount;
		
		public Builder() {
		}
		
		public Builder setThreadCount(int count){
			this.threadCount = count;
			return this;
		}
		
		public Builder setUrl(String url){
			this.url = url;
			return this;
		}
		
		public Builder setFileName(String name){
			this.fileName = name;
			return this;
		}
		
		public Builder setDirectory(String dir){
			this.directory = dir;
			return this;
		}
		
		public DownloadRequest build(){
			// Without a usable URL this returns null instead of a request, so callers must check
			// the result.
			if(url == null || "".equals(url)){
				return null;
			}
			
			if(fileName == null || "".equals(fileName)){
				fileName = url.substring(url.lastIndexOf("/")+1, url.length());
			}
			
			// Zero or negative counts become 1.
			threadCount = threadCount <= 0 ? 1 : threadCount;
			return new DownloadRequest(this);
		}
	}
}

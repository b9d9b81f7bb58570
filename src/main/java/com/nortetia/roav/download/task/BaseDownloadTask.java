/*
 * Downloads one byte range over HTTP GET into a local file and reports progress and outcome to a
 * TaskListener. run connects, checks the response code the subclass expects, opens the file at the
 * resume offset and copies the data in 8 KiB chunks. Subclasses decide the headers, the expected
 * code, where writing starts and whether progress is persisted. pause and cancel only set a flag
 * that the copy loop polls, so the worker stops itself by throwing a coded DownloadException,
 * which handleError turns into a callback.
 */
package com.nortetia.roav.download.task;

import android.os.Process;

import com.nortetia.roav.download.core.DownloadRecord;
import com.nortetia.roav.download.error.DownloadException;
import com.nortetia.roav.download.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

/**
 * 下载实现
 */
public abstract class BaseDownloadTask implements DownloadRunnable{

	/**
	 * state is the requested stop, set by cancel or pause; status is the reported outcome. Both are
	 * volatile because other threads write or read them.
	 */
	private volatile int state;
	private volatile int status;
	
	private final TaskListener listener;
	private final DownloadInfo info;
	/**
	 * Totals for the whole download; its downloaded count is raised under the listener lock
	 * together with this task's own info.
	 */
	private final DownloadRecord record;
	
	public BaseDownloadTask(DownloadRecord record, DownloadInfo info, TaskListener listener) {
		this.record = record;
		this.info = info;
		this.listener = listener;
	}
	
	private InputStream openStream(HttpURLConnection conn) throws DownloadException{
		try {
			return conn.getInputStream();
		} catch (IOException e) {
			throw new DownloadException(2048, "Http get inputStream error", e);
		}
	}
	
	private HttpURLConnection openConnection(String url) throws DownloadException{
		URL realUrl;
		try {
			realUrl = new URL(url);
		} catch (MalformedURLException e) {
			throw new DownloadException(2048, "Bad url.", e);
		}
		
		try {
			HttpURLConnection conn =  (HttpURLConnection) realUrl.openConnection();
			// Fails after 3 s without a connection or 40 s without data on a read; either timeout
			// becomes an IO error with code 2048.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(40000);
			conn.setRequestMethod("GET");
			applyHeaders(conn);
			int status = conn.getResponseCode();
			// Any other code, such as 200 where 206 is expected, fails the task before the file is
			// opened.
			if(status != getExpectedResponseCode()){
				throw new DownloadException(2048, "Unsupported response code :"+status);
			}
			return conn;
		} catch (ProtocolException e) {
			throw new DownloadException(2048, "Protocol error", e);
		} catch (IOException e) {
			throw new DownloadException(2048, "IO error", e);
		}
	}
	
	// 1536: paused, 1792: canceled, 2048: error
	private void handleError(DownloadException e){
		// Paused and failed tasks persist their progress through updateInfo before reporting; a
		// canceled task does not. Any other code leaves status at 1024 and makes no callback.
		switch (e.getCode()) {
		case 1536:
			updateInfo(info);
			synchronized (listener) {
				status = 1536;
				listener.onPause(info.getId());
			}
			break;
		case 1792:
			synchronized (listener) {
				status = 1792;
				listener.onCancel(info.getId());
			}
			break;
		case 2048:
			updateInfo(info);
			synchronized (listener) {
				status = 2048;
				listener.onError(info.getId(), e);
			}
			break;
		default:
			break;
		}
	}
	
	private void transfer(InputStream is, RandomAccessFile os) throws DownloadException {
		int count = -1;
		int bufferSize = 8192;
		byte[] buff = new byte[bufferSize];
		for(;;){
			// Polled before every read, so a pause or cancel takes effect after at most the chunk
			// being read.
			checkState();
			try {
				if((count = is.read(buff)) != -1){
					os.write(buff, 0, count);
					info.setDownloaded(info.getDownloaded()+count);
					synchronized (listener) {
						// Holding the listener lock keeps the read-add-write of the record and the
						// progress callback together.
						record.setDownloaded(record.getDownloaded() + count);
						listener.onProgress(info.getId(), record.getDownloaded(), record.getTotal());
					}
				}else{
					break;
				}
			} catch (IOException e) {
				throw new DownloadException(2048 ,e);
			}
		}
	}
	
	private void applyHeaders(HttpURLConnection conn) {
		Map<String, String> headers = getRequestHeaders(info);
		if (headers != null) {
			for (String k : headers.keySet()){
				conn.setRequestProperty(k, headers.get(k));
			}
		}
	}
	
	private RandomAccessFile openFile() throws DownloadException {
		try {
			// Resume offset is the segment start plus the bytes already written, for example 1000
			// + 200 = 1200.
			long start = info.getStart() + info.getDownloaded();
			return openRandomAccessFile(record.getDirectory(), record.getFileName(), start);
		} catch (IOException e) {
			throw new DownloadException(2048, "File error", e);
		}
	}
	
	private void checkState() throws DownloadException {
		if (state == 1792) {
			throw new DownloadException(1792, "Download canceled!");
		}
		if (state == 1536) {
			throw new DownloadException(1536, "Download paused!");
		}
	}
	
	/**
	 * 创建文件
	 * @param directory
	 * @param restoreFileName
	 * @param offset
	 * @return
	 * @throws IOException
	 */
	protected abstract RandomAccessFile openRandomAccessFile(String directory, String restoreFileName, long offset) throws IOException;
	
	/**
	 * 下载信息处理
	 * @param info
	 */
	protected abstract void saveInfo(DownloadInfo info);
	
	/**
	 * 完成下载信息更新
	 * @param info
	 */
	protected abstract void updateInfo(DownloadInfo info);
	
	/**
	 * 处理http响应码
	 * @return 期望的响应码
	 */
	protected abstract int getExpectedResponseCode();
	
	/**
	 * 获取请求头部，处理断点等
	 * @return
	 */
	protected abstract Map<String, String> getRequestHeaders(DownloadInfo info);
	
	@Override
	public void run() {
		// Lowers this worker thread's priority so downloads give way to foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		RandomAccessFile restoreFile = null;
		InputStream is = null;
		HttpURLConnection download = null;
		
		DownloadInfo info = this.info;
		// Called before connecting, so the subclass can record the segment before any byte
		// arrives.
		saveInfo(info);
		// 1024 marks the attempt as started; 1280 replaces it only after the copy loop reaches the
		// end of the stream.
		status = 1024;
		
		try {
			download = openConnection(info.getUrl());
			
			is = openStream(download);
			
			restoreFile = openFile();
			
			transfer(is, restoreFile);
			synchronized (listener) {
				status = 1280;
				listener.onComplete(info.getId());
			}
		} catch (DownloadException e) {
			handleError(e);
		}finally{
			// Runs on every exit path and releases the stream, the file and the connection.
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(restoreFile);
			if(download != null){
				download.disconnect();
			}
		}
	}
	
	@Override
	public void cancel() {
		// Only sets the flag; if the copy loop has already finished, nothing changes.
		state = 1792;
	}
	
	@Override
	public void pause() {
		state = 1536;
	}
	
	@Override
	public int getStatus() {
		return status;
	}
}

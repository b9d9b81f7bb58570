/*
 * Keeps one process-wide manager that turns each submitted request into a managed task, using the
 * store, config and fixed-size thread pool built by initialize. Each task gets its own dispatcher
 * and scheduler, which wrap the caller's listener and a main-looper Handler. Tasks are kept in a
 * map under a hashed form of their URL, so pause can find them and duplicate submits are ignored.
 * initialize must run before the first submit.
 */
package com.nortetia.roav.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.download.dispatch.ListenerDispatcher;
import com.nortetia.roav.download.dispatch.TaskScheduler;
import com.nortetia.roav.download.core.ManagedDownloadTask;
import com.nortetia.roav.download.core.TaskEvents;
import com.nortetia.roav.download.core.TaskHandle;
import com.nortetia.roav.download.store.DownloadStore;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 将{@linkplain DownloadListener 监听器}，{@linkplain ListenerDispatcher listener dispatcher}，
 * {@linkplain TaskScheduler scheduler}, {@linkplain ManagedDownloadTask 下载任务} 以及执行器组合在一块管理
 */

public class DownloadManager implements TaskEvents.TaskEventListener{

	private boolean initialized;
	private DownloadStore store;
	private Executor executor;
	private DownloadConfig config;
	/**
	 * Keyed by keyOf's hashed string, not by the raw URL.
	 */
	private final HashMap<String, TaskHandle> tasks = new HashMap<String, TaskHandle>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private static final class InstanceHolder{
		
		static final DownloadManager instance = new DownloadManager();
		
	}
		
	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * A key already in the map returns silently, before the initialization check, so a repeat
	 * submit neither restarts the task nor throws.
	 */
	private void startTask(String key, DownloadRequest request, DownloadListener listener) {
		String taskKey = keyOf(key);
		if (tasks.containsKey(taskKey))
			return;
		
		if(store == null){
			throw new IllegalArgumentException("Must be initialized first!");
		}
		
		ListenerDispatcher dispatcher = new ListenerDispatcher(handler, this, listener);
		TaskScheduler scheduler = new TaskScheduler(dispatcher, config);
		TaskHandle task = new ManagedDownloadTask(taskKey, request, executor, store, config, scheduler);
		tasks.put(taskKey, task);
		task.start();
	}

	private String keyOf(String key) {
		if (null == key) {
			throw new IllegalArgumentException("Key can't be null !");
		}
		// Example: key "a" has hashCode 97, which gives "97".
		return String.valueOf(key.hashCode());
	}

	public String submit(DownloadRequest request, DownloadListener listener) {
		String key = request.getUrl();
		startTask(key, request, listener);
		// Returns the raw URL; pause accepts it because pause hashes it again.
		return key;
	}

	public void initialize(Context context) {
		initialize(context, new DownloadConfig());
	}

	public void initialize(Context context, DownloadConfig cfg){
		// Later calls are ignored, even when they pass a different config.
		if(initialized){
			return;
		}
		
		this.config = cfg;
		this.store = new DownloadStore(context);
		this.executor = Executors.newFixedThreadPool(cfg.getThreadCount());
        initialized = true;
	}

	public void pause(String key) {
		String taskKey = keyOf(key);
		if (!tasks.containsKey(taskKey)) {
			return;
		}
		
		TaskHandle task = tasks.get(taskKey);
		if (task != null) {
			task.pause();
		}
	}

	@Override
	public void removeTask(String key) {
		tasks.remove(key);
	}

}

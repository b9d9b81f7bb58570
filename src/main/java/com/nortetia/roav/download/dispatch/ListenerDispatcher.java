/*
 * Wraps the caller's DownloadListener so that TaskScheduler, which calls it from executor threads,
 * never runs listener code itself. Each call copies its arguments into a Runnable and posts it to
 * the handler, so callbacks arrive in the order they were posted. The four final events also tell
 * the owner to drop the task before the listener runs.
 */
package com.nortetia.roav.download.dispatch;

import android.os.Handler;

import com.nortetia.roav.download.DownloadListener;
import com.nortetia.roav.download.core.TaskEvents;
import com.nortetia.roav.download.error.DownloadException;

/**
 * Delivers every callback on the handler's thread (the main looper). On success, error, pause and
 * cancel the owner forgets the task first, so the same url can be submitted again from the
 * callback.
 */
public class ListenerDispatcher implements DownloadListener {

    private final Handler handler;
    private final TaskEvents.TaskEventListener owner;
    /**
     * The caller's listener; it is only ever called from inside posted Runnables.
     */
    private final DownloadListener listener;

    public ListenerDispatcher(Handler handler, TaskEvents.TaskEventListener owner, DownloadListener listener) {
        this.handler = handler;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onStart(final String key) {
        // Arguments are final so the Runnable can capture them; this method returns at once
        // without waiting for delivery.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(key);
            }
        });
    }

    @Override
    public void onConnecting(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting(key);
            }
        });
    }

    /**
     * Reports the bytes already downloaded when the parts were planned and whether ranges are
     * honored.
     */
    @Override
    public void onResumable(final String key, final long downloaded, final long total, final boolean acceptRanges) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResumable(key, downloaded, total, acceptRanges);
            }
        });
    }

    @Override
    public void onProgress(final String key, final long downloaded, final long total, final int percents) {
        // One post per call; TaskScheduler forwards only whole-percent changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(key, downloaded, total, percents);
            }
        });
    }

    @Override
    public void onSuccess(final String key, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                owner.removeTask(key);
                listener.onSuccess(key, path);
            }
        });
    }

    @Override
    public void onError(final String key, final DownloadException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Errors raised before any part started come through here too, so the owner also
                // forgets downloads that never connected.
                owner.removeTask(key);
                listener.onError(key, e);
            }
        });
    }

    @Override
    public void onPause(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                owner.removeTask(key);
                listener.onPause(key);
            }
        });
    }

    @Override
    public void onCancel(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                owner.removeTask(key);
                listener.onCancel(key);
            }
        });
    }
}

/*
 * Aggregates one download's part tasks into a single outcome. ManagedDownloadTask reports start,
 * connect and early failures directly, then calls schedule with the record, parts and store; after
 * that each part's complete, error, pause or cancel triggers a check of every part's status. The
 * first error is remembered and makes all parts pause, and the final outcome, with stored rows
 * removed on success, goes to the ListenerDispatcher.
 */
package com.nortetia.roav.download.dispatch;

import com.nortetia.roav.download.DownloadConfig;
import com.nortetia.roav.download.core.DownloadRecord;
import com.nortetia.roav.download.error.DownloadException;
import com.nortetia.roav.download.store.DownloadStore;
import com.nortetia.roav.download.task.DownloadRunnable;
import com.nortetia.roav.download.task.TaskListener;

import java.io.File;
import java.util.List;

/**
 * Turns the part tasks' events into whole-download events for the dispatcher. The part tasks call
 * the TaskListener methods while holding a lock on this object, and every part shares it, so the
 * outcome is reported once, by the last part to stop.
 */
public class TaskScheduler implements TaskListener {

    private final ListenerDispatcher dispatcher;
    private String key;
    private DownloadRecord record;
    private DownloadStore store;
    private List<? extends DownloadRunnable> parts;
    /**
     * Only the first part error is kept; it decides the outcome even if other parts later
     * complete.
     */
    private DownloadException error;
    /**
     * -1 so the first progress call, even at 0 %, is always forwarded.
     */
    private int percents = -1;

    public TaskScheduler(ListenerDispatcher dispatcher, DownloadConfig config) {
        this.dispatcher = dispatcher;
    }

    public void onTaskStart(String key) {
        dispatcher.onStart(key);
    }

    public void onTaskConnecting(String key) {
        dispatcher.onConnecting(key);
    }

    public void onTaskConnected(String key, DownloadRecord record, boolean acceptRanges) {
        // Reads the restored byte count at connection time, before any part has run.
        dispatcher.onResumable(key, record.getDownloaded(), record.getTotal(), acceptRanges);
    }

    /**
     * Failure before any part was started.
     */
    public void onTaskError(String key, DownloadException e) {
        dispatcher.onError(key, e);
    }

    /**
     * Paused before any part was started.
     */
    public void onTaskPause(String key) {
        dispatcher.onPause(key);
    }

    /**
     * Must be called before the parts run.
     */
    public synchronized void schedule(String key, DownloadRecord record, List<? extends DownloadRunnable> parts, DownloadStore store) {
        this.key = key;
        this.record = record;
        this.parts = parts;
        this.store = store;
    }

    /**
     * BaseDownloadTask calls this when a part has read its range to the end.
     */
    @Override
    public void onComplete(int id) {
        reportIfStopped();
    }

    @Override
    public void onError(int id, DownloadException e) {
        // The first error stops the other parts; pausing keeps their progress for a later resume.
        if (error == null) {
            error = e;
            for (DownloadRunnable part : parts) {
                part.pause();
            }
        }
        reportIfStopped();
    }

    /**
     * Reported only when the whole percentage changes.
     */
    @Override
    public void onProgress(int id, long downloaded, long total) {
        // Integer percentage: 512 of 2048 bytes gives 25; a total of -1 or 0 reports 0.
        int percents = total > 0 ? (int) (downloaded * 100 / total) : 0;
        if (percents != this.percents) {
            this.percents = percents;
            dispatcher.onProgress(key, downloaded, total, percents);
        }
    }

    @Override
    public void onPause(int id) {
        reportIfStopped();
    }

    @Override
    public void onCancel(int id) {
        reportIfStopped();
    }

    /**
     * Status 0 (not run yet) and 1024 (running) mean a part has not stopped. Error wins over
     * cancel, cancel over pause.
     */
    private void reportIfStopped() {
        boolean paused = false;
        boolean canceled = false;
        // Any part still waiting or running ends the check, so only the last part to stop gets
        // past the loop.
        for (DownloadRunnable part : parts) {
            int status = part.getStatus();
            if (status == 0 || status == 1024) {
                return;
            }
            // A stopped part with status 1536 marks the download paused and one with 1792
            // canceled; any other stopped status leaves both flags unset.
            paused = paused || status == 1536;
            canceled = canceled || status == 1792;
        }
        // Parts stopped as paused, canceled and done with no error give onCancel.
        if (error != null) {
            dispatcher.onError(key, error);
        } else if (canceled) {
            dispatcher.onCancel(key);
        } else if (paused) {
            dispatcher.onPause(key);
        } else {
            // A finished file needs no resume data.
            store.removeByKey(record.getFileName());
            dispatcher.onSuccess(key, new File(record.getDirectory(), record.getFileName()).getAbsolutePath());
        }
    }
}

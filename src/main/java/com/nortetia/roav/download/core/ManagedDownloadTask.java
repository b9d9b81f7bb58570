/*
 * Drives one download from probe to parallel transfer: start reports the start and queues connect,
 * connect probes the url, and startParts either restores the stored parts or splits the length
 * anew before building a DownloadRecord and one part task per range. The parts list and the paused
 * flag are guarded by this object's lock, so pause and the launch of the parts never interleave.
 * TaskScheduler receives every status change and, once schedule has run, the parts' own events.
 */
package com.nortetia.roav.download.core;

import com.nortetia.roav.download.DownloadConfig;
import com.nortetia.roav.download.DownloadRequest;
import com.nortetia.roav.download.dispatch.TaskScheduler;
import com.nortetia.roav.download.error.DownloadException;
import com.nortetia.roav.download.store.DownloadStore;
import com.nortetia.roav.download.task.BaseDownloadTask;
import com.nortetia.roav.download.task.DownloadInfo;
import com.nortetia.roav.download.task.FullDownloadTask;
import com.nortetia.roav.download.task.ResumableDownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One download: asks the server for the length and range support, splits the file into
 * request.getThreadCount() parts (or restores the parts stored for the file name), and runs one
 * part task per part on the shared executor.
 */
public class ManagedDownloadTask implements TaskHandle {

    private final String key;
    private final DownloadRequest request;
    private final Executor executor;
    private final DownloadStore store;
    private final TaskScheduler scheduler;
    /**
     * Filled once, under the lock, in startParts; a pause before that finds it empty and only sets
     * the flag.
     */
    private final List<BaseDownloadTask> parts = new ArrayList<BaseDownloadTask>();
    /**
     * Set by pause and checked by startParts before any part is created, so a pause during the
     * probe stops the download there.
     */
    private boolean paused;

    public ManagedDownloadTask(String key, DownloadRequest request, Executor executor, DownloadStore store,
                               DownloadConfig config, TaskScheduler scheduler) {
        this.key = key;
        this.request = request;
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
    }

    @Override
    public void start() {
        // Reported on the calling thread before the probe is queued, so onStart is always
        // dispatched before onConnecting.
        scheduler.onTaskStart(key);
        // The network probe runs on the shared executor, never on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    /**
     * Parts stop before their next read and keep their progress in the store.
     */
    @Override
    public synchronized void pause() {
        paused = true;
        for (BaseDownloadTask part : parts) {
            part.pause();
        }
    }

    /**
     * Asks for the whole file from byte 0: 206 means ranges are supported, 200 that the file can
     * only be fetched in one piece.
     */
    private void connect() {
        scheduler.onTaskConnecting(key);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // 3 s to connect and 40 s of silence allowed between reads.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(40000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=0-");
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_PARTIAL && status != HttpURLConnection.HTTP_OK) {
                throw new DownloadException(2048, "Unsupported response code :" + status);
            }
            // getContentLength gives -1 when the length is unknown or exceeds Integer.MAX_VALUE.
            long total = conn.getContentLength();
            // Only the headers are needed; disconnecting here and clearing conn keeps finally from
            // disconnecting a second time.
            conn.disconnect();
            conn = null;
            // Ranged parts need a positive length: a 206 with length -1 falls back to a single
            // full part.
            startParts(total, status == HttpURLConnection.HTTP_PARTIAL && total > 0);
        } catch (IOException e) {
            // An I/O failure during the probe is wrapped with the same code 2048 as a bad status.
            scheduler.onTaskError(key, new DownloadException(2048, "IO error", e));
        } catch (DownloadException e) {
            scheduler.onTaskError(key, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void startParts(long total, boolean acceptRanges) {
        // Without range support stored parts cannot be resumed, so restoring is skipped.
        List<DownloadInfo> infos = acceptRanges ? restoreInfos(total) : new ArrayList<DownloadInfo>();
        if (infos.isEmpty()) {
            // Stale rows and an old file would mix with the new download: start from nothing.
            store.removeByKey(request.getFileName());
            new File(request.getDirectory(), request.getFileName()).delete();
            // One part when ranges are not supported, since the body can then only be read in a
            // single response.
            infos = splitInfos(total, acceptRanges ? request.getThreadCount() : 1);
        }
        // Bytes already on disk across restored parts, 0 for fresh ones, so progress resumes from
        // the right base.
        long downloaded = 0;
        for (DownloadInfo info : infos) {
            downloaded += info.getDownloaded();
        }
        DownloadRecord record = new DownloadRecord(request.getDirectory(), request.getFileName(), total, downloaded);
        // Sent before any part runs, so the listener learns the resumed amount and whether ranges
        // work.
        scheduler.onTaskConnected(key, record, acceptRanges);

        synchronized (this) {
            // A pause that arrived during the probe: report it and start nothing, leaving the
            // parts list empty.
            if (paused) {
                scheduler.onTaskPause(key);
                return;
            }
            for (DownloadInfo info : infos) {
                // Only resumable parts get the store to save their progress; FullDownloadTask is
                // built without it.
                parts.add(acceptRanges ? new ResumableDownloadTask(record, info, store, scheduler)
                        : new FullDownloadTask(record, info, scheduler));
            }
            // schedule must precede execute so the scheduler knows every part before the first one
            // reports.
            scheduler.schedule(key, record, parts, store);
            for (BaseDownloadTask part : parts) {
                executor.execute(part);
            }
        }
    }

    /**
     * The stored parts are used only if the file is still there, they cover exactly total bytes
     * and none of them is complete already (a complete part would ask for an empty range).
     */
    private List<DownloadInfo> restoreInfos(long total) {
        // Rows are keyed by file name only, so the url is compared separately for each row.
        List<DownloadInfo> infos = store.findByKey(request.getFileName());
        long covered = 0;
        boolean resumable = !infos.isEmpty() && new File(request.getDirectory(), request.getFileName()).exists();
        for (DownloadInfo info : infos) {
            // Ranges are inclusive: 0-2 covers 3 bytes.
            covered += info.getEnd() - info.getStart() + 1;
            // A finished part fails this test: range 0-99 with 100 bytes done gives 0 + 100 <= 99,
            // false, and the whole set is discarded.
            resumable = resumable && request.getUrl().equals(info.getUrl())
                    && info.getStart() + info.getDownloaded() <= info.getEnd();
        }
        // Parts 0-2, 3-5 and 6-9 cover 3 + 3 + 4 = 10, matching a 10-byte file; a server length of
        // 11 would force a fresh split.
        return resumable && covered == total ? infos : new ArrayList<DownloadInfo>();
    }

    /**
     * E.g. 10 bytes in 3 parts: 0-2, 3-5, 6-9. Never more parts than bytes.
     */
    private List<DownloadInfo> splitInfos(long total, int count) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        // 2 bytes with 3 threads becomes 2 parts, 0-0 and 1-1.
        if (total > 0 && total < count) {
            count = (int) total;
        }
        // Integer division; the remainder goes to the last part.
        long size = total / count;
        for (int i = 0; i < count; i++) {
            long start = i * size;
            // The last part runs to total - 1 to take the leftover: 10 / 3 gives size 3, so parts
            // are 0-2, 3-5 and 6-9.
            long end = i == count - 1 ? total - 1 : start + size - 1;
            // Fresh parts get ids 0 to count - 1 and start with nothing downloaded.
            infos.add(new DownloadInfo(request.getFileName(), i, request.getUrl(), start, end, 0));
        }
        return infos;
    }
}

/*
 * Created once per download by ManagedDownloadTask with the summed progress of the restored parts,
 * then shared by every part task and by TaskScheduler.
 */
package com.nortetia.roav.download.core;

/**
 * Target file and byte counters of one download, shared by all of its part tasks.
 */
public class DownloadRecord {

    private final String directory;
    private final String fileName;
    private final long total;
    /**
     * The getter and setter are synchronized so that a value written on one executor thread is
     * seen by readers on other threads.
     */
    private long downloaded;

    public DownloadRecord(String directory, String fileName, long total, long downloaded) {
        this.directory = directory;
        this.fileName = fileName;
        this.total = total;
        this.downloaded = downloaded;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * -1 when the server sent no length.
     */
    public long getTotal() {
        return total;
    }

    public synchronized long getDownloaded() {
        return downloaded;
    }

    public synchronized void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }
}

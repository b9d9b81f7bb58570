/*
 * Thin facade over the batch table DAO. The three writers are synchronized on this store, while
 * exists and findByKey read without that lock.
 */
package com.nortetia.roav.download.store;

import android.content.Context;

import com.nortetia.roav.download.store.sqlite.BatchDao;
import com.nortetia.roav.download.task.DownloadInfo;

import java.util.List;

public class DownloadStore {
    private final BatchDao dao;

    public DownloadStore(Context context) {
        dao = new BatchDao(context);
    }

    public synchronized void save(DownloadInfo info) {
        dao.insert(info);
    }

    public synchronized void removeByKey(String key) {
        dao.deleteByKey(key);
    }

    /**
     * Sets the finished count on rows matching both key and id; when no row matches, nothing
     * changes.
     */
    public synchronized void updateFinished(String key, int id, long finished) {
        dao.updateFinished(key, id, finished);
    }

    public boolean exists(String key, int id) {
        return dao.exists(key, id);
    }

    public List<DownloadInfo> findByKey(String key) {
        return dao.findByKey(key);
    }
}

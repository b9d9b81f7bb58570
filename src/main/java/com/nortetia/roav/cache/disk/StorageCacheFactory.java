package com.nortetia.roav.cache.disk;

import android.os.Environment;

import com.nortetia.roav.cache.location.CacheDirectoryProvider;

public abstract class StorageCacheFactory {

    public abstract CacheDirectoryProvider getProvider(int storageType);

    /**
     * Check if external storage is mounted
     *
     * @return true if mounted, otherwise false
     */
    protected static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts, so read-only or absent external storage returns
        // false.
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
    }
}

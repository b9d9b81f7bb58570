/*
 * Builds one cache operation from a storage engine and optional layers, then turns a namespace and
 * key into a file path on each get, put or remove. The constructor picks a serialized or JSON
 * engine by format and wraps it with a memory reader, writer and remover when asked. For async
 * writes it wraps only the writer. Callers set the namespace and key first. getFilePath then asks
 * storageFactory for a directory by storageType, so the directory can change between calls as
 * external storage is mounted or unmounted.
 */
package com.nortetia.roav.cache;

import android.content.Context;

import com.nortetia.roav.cache.core.CacheReader;
import com.nortetia.roav.cache.core.CacheRemover;
import com.nortetia.roav.cache.core.CacheWriter;
import com.nortetia.roav.cache.core.memory.MemoryCacheReader;
import com.nortetia.roav.cache.core.memory.MemoryCacheRemover;
import com.nortetia.roav.cache.core.memory.MemoryCacheWriter;
import com.nortetia.roav.cache.core.storage.AsyncCacheWriter;
import com.nortetia.roav.cache.core.storage.ExpiringCacheReader;
import com.nortetia.roav.cache.core.storage.FileCache;
import com.nortetia.roav.cache.core.storage.GsonFileCache;
import com.nortetia.roav.cache.core.storage.SerializedFileCache;
import com.nortetia.roav.cache.disk.KeyBuilder;
import com.nortetia.roav.cache.disk.StorageCacheFactory;
import com.nortetia.roav.cache.filter.CacheFileFilter;
import com.nortetia.roav.cache.location.CacheDirectoryProvider;
import com.nortetia.roav.cache.location.ExternalCacheDirectoryProvider;
import com.nortetia.roav.cache.location.InternalCacheDirectoryProvider;

import java.io.File;
import java.lang.reflect.Type;

public class CacheRequest {
    public enum StorageFormat {
        OBJ_STREAM,
        OBJ_JSON,
    }


    private final Context appContext;
    private final FileCache storage;
    private String namespace;
    private String subDir;
    private String key;
    /**
     * The expiry both goes into the file name and is handed to the expiring reader.
     */
    private long expireTime = -1;

    /**
     * Default 3 selects external storage if mounted, otherwise internal; useInternalStorage
     * switches to 1.
     */
    private int storageType = DEFAULT_STORAGE;
    private static final int DEFAULT_STORAGE = 3;
    private static final KeyBuilder keyBuilder = new KeyBuilder();
    // 1: internal cache, 2: external cache only when mounted, otherwise external if mounted, else internal
    private static final StorageCacheFactory storageFactory = new StorageCacheFactory() {
        @Override
        public CacheDirectoryProvider getProvider(int type) {
            // Type 2 leaves the provider null when external storage is not mounted, which makes
            // getFilePath return null.
            CacheDirectoryProvider provider = null;
            switch (type) {
                case 1:
                    provider = new InternalCacheDirectoryProvider();
                    break;
                case 2:
                    if (isExternalStorageMounted()) {
                        provider = new ExternalCacheDirectoryProvider();
                    }
                    break;
                default:
                    if (isExternalStorageMounted()) {
                        provider = new ExternalCacheDirectoryProvider();
                    } else {
                        provider = new InternalCacheDirectoryProvider();
                    }
            }
            return provider;
        }
    };

    private CacheWriter writer;
    private CacheReader reader;
    private CacheRemover remover;


    CacheRequest(Context appContext, boolean asyncEnabled, boolean useMemory, StorageFormat format) {
        this.appContext = appContext.getApplicationContext();
        FileCache storageEngine = null;
        switch (format) {
            case OBJ_STREAM:
                storageEngine = new SerializedFileCache();
                break;
            case OBJ_JSON:
            default:
                storageEngine = new GsonFileCache();
        }
        CacheWriter writer = null;
        CacheRemover remover = null;
        CacheReader reader = null;

        // Memory wrappers are built around the same engine; without them the engine serves all
        // three roles directly.
        if (useMemory) {
            reader = new MemoryCacheReader(storageEngine);
            writer = new MemoryCacheWriter(storageEngine);
            remover = new MemoryCacheRemover(storageEngine);
        } else {
            reader = storageEngine;
            writer = storageEngine;
            remover = storageEngine;
        }

        // Applied after the memory choice, so the async writer wraps the memory writer when both
        // are on; the reader and remover are not wrapped.
        if(asyncEnabled){
            writer = new AsyncCacheWriter(writer);
        }

        this.storage = storageEngine;
        this.reader = reader;
        this.writer = writer;
        this.remover = remover;
    }

    private File resolveDirectory(CacheDirectoryProvider provider) {
        File dir = null;
        if (provider != null) {
            dir = provider.getDirectory(appContext);
            // new File with a null child throws NullPointerException, so a null subDir is replaced
            // by an empty name.
            dir = new File(dir, subDir == null?"":subDir);
        }
        return dir;
    }

    /**
     * Joins dir, subDir and key; for example dir /cache, subDir user and key k give /cache/user/k.
     */
    public static String buildPath(File dir, String subDir, String key) {
        File file = new File(dir, subDir == null?"":subDir);
        file = new File(file, key);
        return file.getAbsolutePath();
    }

    public CacheRequest useInternalStorage() {
        this.storageType = 1;
        return this;
    }

    public CacheRequest setNamespaceAndKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
        return this;
    }

    public <T> T get(Type type) {
        // The cast is unchecked, so a stored value of another type fails only where the caller
        // uses the result.
        return (T) (getReader().read(getFilePath(), type));
    }

    public boolean remove(CacheFileFilter filter) {
        // A null filter means every file is accepted.
        return getRemover().remove(getFilePath(), filter == null?CacheFileFilter.ACCEPT_ALL:filter);
    }

    public boolean put(Object object) {
        // Uses the runtime class as the type, so generic types need put(Object, Type); null
        // returns false without writing.
        return object!=null && put(object, object.getClass());
    }

    public boolean put(Object obj, Type type) {
        // A null object is rejected before any path is built.
        return obj!=null && getWriter().write(getFilePath(), obj, type);
    }

    public String getFilePath() {
        // The provider is chosen anew on each call.
        CacheDirectoryProvider provider = storageFactory.getProvider(storageType);
        File baseDir = resolveDirectory(provider);
        // Only possible when the provider is null.
        if (baseDir == null) {
            return null;
        }

        // a plain file standing where the cache directory belongs is removed
        if (baseDir.exists() && baseDir.isFile()) {
            baseDir.delete();
        }

        // The namespace becomes the subfolder, and the file name is the key with the expiry's
        // prefix.
        return buildPath(baseDir, namespace, keyBuilder.buildKey(key, expireTime));
    }

    CacheRemover getRemover() {
        return remover;
    }

    CacheReader getReader() {
        // A fresh wrapper per read picks up the current expireTime.
        return new ExpiringCacheReader(reader, expireTime);
    }


    CacheWriter getWriter() {
        return writer;
    }

    public boolean remove() {
        // Null is mapped to CacheFileFilter.ACCEPT_ALL by remove(CacheFileFilter).
        return remove(null);
    }


}

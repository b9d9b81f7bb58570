/*
 * Hands out one shared cache entry point per process and creates CacheRequest objects bound to the
 * application context. getInstance builds the instance through Factory on the first call, so every
 * request carries the application context rather than whatever context was passed in.
 */
package com.nortetia.roav.cache;

import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.cache.filter.CacheFileFilter;
import com.nortetia.roav.cache.location.ExternalCacheDirectoryProvider;
import com.nortetia.roav.cache.location.InternalCacheDirectoryProvider;

import java.io.File;

public class CacheManager {
    /**
     * Set on the first getInstance call; later calls return it and ignore their context argument.
     */
    static CacheManager instance = null;
    private final Context context;
    private String name;
    private final CacheFileFilter internalCache;
    private final CacheFileFilter externalCache;


    CacheManager(Context context) {
        this.context = context;
        // Both filters point at a preset_forever folder under the internal or external cache
        // directory, resolved again each time getBaseDir runs.
        internalCache = new CacheFileFilter.PathExcludeFilter() {
            @Override
            protected File getBaseDir() {
                return new File(new InternalCacheDirectoryProvider().getDirectory(CacheManager.this.context), "preset_forever");
            }
        };
        externalCache = new CacheFileFilter.PathExcludeFilter() {
            @Override
            protected File getBaseDir() {
                return new File(new ExternalCacheDirectoryProvider().getDirectory(CacheManager.this.context), "preset_forever");
            }
        };
    }

    public static CacheManager getInstance(Context context) {
        if (instance==null)
            instance = new Factory(context).build();
        return instance;
    }


    public CacheRequest createRequest(boolean asyncEnabled, boolean useMemory, CacheRequest.StorageFormat format) {
        return new CacheRequest(context, asyncEnabled, useMemory, format);
    }

    public String getName() {
        // A null or empty name falls back to "Roav".
        return TextUtils.isEmpty(name)?"Roav":name;
    }

    public CacheRequest requestJson() {
        // Synchronous, with no memory layer, stored as JSON.
        return createRequest(false, false, CacheRequest.StorageFormat.OBJ_JSON);
    }

    static class Factory {
        private final Context context;


        public Factory(Context context) {
            this.context = context.getApplicationContext();
        }
        public CacheManager build() {
            return new CacheManager(context);
        }

    }


}

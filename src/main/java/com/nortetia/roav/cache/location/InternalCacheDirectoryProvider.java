/*
 * Places the cache in a folder named after the CacheManager's name inside the app-private cache
 * directory that getDir creates.
 */
package com.nortetia.roav.cache.location;

import android.content.Context;

import com.nortetia.roav.cache.CacheManager;

import java.io.File;

public class InternalCacheDirectoryProvider implements CacheDirectoryProvider {
 @Override
  public File getDirectory(Context context) {
    return new File(context.getDir("cache", Context.MODE_PRIVATE), 
        CacheManager.getInstance(context).getName());
  }
}

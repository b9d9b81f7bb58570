/*
 * Places the cache in a folder named after the CacheManager's name at the root of shared external
 * storage.
 */
package com.nortetia.roav.cache.location;

import android.content.Context;
import android.os.Environment;

import com.nortetia.roav.cache.CacheManager;

import java.io.File;

public class ExternalCacheDirectoryProvider implements CacheDirectoryProvider {
 @Override
  public File getDirectory(Context context) {
    return new File(Environment.getExternalStorageDirectory(), CacheManager.getInstance(context).getName());
  }
}

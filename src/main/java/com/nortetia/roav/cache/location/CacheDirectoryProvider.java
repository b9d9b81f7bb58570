/*
 * Supplies the root directory under which a cache stores its files.
 */
package com.nortetia.roav.cache.location;

import android.content.Context;

import java.io.File;

public interface CacheDirectoryProvider {

  File getDirectory(Context context);
}

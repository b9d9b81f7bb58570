/*
 * Refuses reads whose data is too old, judging age by the shared memory entry's timestamp and then
 * by the file's last-modified time, and otherwise passes the read to the wrapped reader.
 */
package com.nortetia.roav.cache.core.storage;

import com.nortetia.roav.cache.core.CacheReader;
import com.nortetia.roav.cache.core.memory.MemoryCacheHolder;
import com.nortetia.roav.cache.core.memory.MemoryEntry;

import java.io.File;
import java.lang.reflect.Type;

/*** 过期缓存读取 */
public class ExpiringCacheReader implements MemoryCacheHolder, CacheReader {

  private final CacheReader delegate;

  private final long        maxAgeMillis;


  public ExpiringCacheReader(CacheReader delegate, long maxAgeMillis) {
    this.delegate = delegate;
    this.maxAgeMillis = maxAgeMillis;
  }


  private boolean isExpired(String key) {
    MemoryEntry memoryEntry = cache.get(key);
    if (memoryEntry != null && memoryEntry.isExpired(maxAgeMillis)) {
      return true;
    }
    // The key is treated as a file path; a missing file reports lastModified 0, so with a positive
    // max age it always counts as expired.
    return (maxAgeMillis > 0 && maxAgeMillis < System.currentTimeMillis() - new File(key).lastModified());
  }


  @Override
  public <T> T read(String key, Type type) {
    if (key == null || isExpired(key)) {
      return null;
    }
    return delegate.read(key, type);
  }
}

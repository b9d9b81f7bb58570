/*
 * Writes through the wrapped writer and, only when it reports success, stores the data with the
 * current time in the shared memory cache.
 */
package com.nortetia.roav.cache.core.memory;

import com.nortetia.roav.cache.core.CacheWriter;

import java.lang.reflect.Type;

public class MemoryCacheWriter implements MemoryCacheHolder, CacheWriter {

  private final CacheWriter delegate;


  public MemoryCacheWriter(CacheWriter delegate) {
    this.delegate = delegate;
  }


  @Override
  public boolean write(String key, Object data, Type type) {
    if (this.delegate.write(key, data, type)) {
      cache.put(key, new MemoryEntry(System.currentTimeMillis(), data));
      return true;
    }

    return false;
  }
}

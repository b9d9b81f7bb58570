/*
 * Serves reads from the shared LruCache first and falls back to the wrapped reader when the key is
 * absent or its stored value is null.
 */
package com.nortetia.roav.cache.core.memory;

import com.nortetia.roav.cache.core.CacheReader;

import java.lang.reflect.Type;

/***
 * 内存缓存读取类
 */
public class MemoryCacheReader implements MemoryCacheHolder, CacheReader {

  private final CacheReader delegate;


  public MemoryCacheReader(CacheReader delegate) {
    this.delegate = delegate;
  }


  @Override
  public <T> T read(String key, Type type) {
    if (key == null) {
      return null;
    }

    T data = null;
    MemoryEntry entry = cache.get(key);
    if (entry != null) {
      // Unchecked cast; the stored value is not checked against the caller's type.
      data = (T) entry.getValue();
      if (data != null) {
        return data;
      }
    }

    return delegate.read(key, type);
  }
}

package com.nortetia.roav.cache.core.memory;

import android.util.LruCache;

/***
 * 内存缓存持有类
 */
public interface MemoryCacheHolder {

  /***
   * 内存缓存对象
   */
  LruCache<String, MemoryEntry> cache = new LruCache<String, MemoryEntry>(30);
}

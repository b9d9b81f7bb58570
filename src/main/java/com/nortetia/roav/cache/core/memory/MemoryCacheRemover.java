/*
 * Wraps the caller's filter before handing it to the delegate remover, so every file the filter
 * accepts is also evicted from the shared memory cache.
 */
package com.nortetia.roav.cache.core.memory;

import com.nortetia.roav.cache.core.CacheRemover;
import com.nortetia.roav.cache.filter.CacheFileFilter;

import java.io.File;

/*** 内存缓存删除类 */
public class MemoryCacheRemover implements CacheRemover, MemoryCacheHolder {

  private final CacheRemover delegate;


  public MemoryCacheRemover(CacheRemover delegate) {
    this.delegate = delegate;
  }


  @Override
  public boolean remove(final String key, final CacheFileFilter filter) {
    return delegate.remove(key, new CacheFileFilter() {

      @Override
      public boolean accept(File file) {
        boolean accept = filter.accept(file);

        if (accept && file != null) {
          // Eviction happens at the filter test, before the delegate renames or deletes the file,
          // so the original absolute path is the key removed.
          cache.remove(file.getAbsolutePath());
        }

        return accept;
      }
    });
  }
}

/*
 * Hands each write to one static single-thread executor shared by all instances, so writes run one
 * at a time in submission order.
 */
package com.nortetia.roav.cache.core.storage;

import com.nortetia.roav.cache.core.CacheWriter;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*** 异步缓存写入类 */
public class AsyncCacheWriter implements CacheWriter {

  private final CacheWriter delegate;

  private static final ExecutorService executor = Executors.newFixedThreadPool(1);


  public AsyncCacheWriter(CacheWriter delegate) {
    this.delegate = delegate;
  }


  @Override
  public boolean write(final String key, final Object data, final Type type) {
    if (delegate == null) {
      return false;
    }

    executor.execute(new Runnable() {

      @Override
      public void run() {
        delegate.write(key, data, type);
      }
    });

    // True means queued, not written; the delegate's own result is discarded.
    return true;
  }

}

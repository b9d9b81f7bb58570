package com.nortetia.roav.cache.core;

import com.nortetia.roav.cache.filter.CacheFileFilter;

/***
 * 缓存删除对象
 */
public interface CacheRemover {

  /***
   *
   * @param key 缓存key值
   * @param filter 缓存过滤对象
   * @return 是否删除成功
   */
  boolean remove(String key, CacheFileFilter filter);

}

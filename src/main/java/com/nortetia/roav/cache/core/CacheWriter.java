package com.nortetia.roav.cache.core;

import java.lang.reflect.Type;

/***
 * 缓存写入对象
 */
public interface CacheWriter {
  /***
   *
   * @param key 缓存key值
   * @param data 缓存写入对象
   * @param type 类型
   * @return 是否写入成功
   */
  boolean write(String key, Object data, Type type);
}

package com.nortetia.roav.cache.core;

import java.lang.reflect.Type;

/***
 * 缓存读取对象
 */
public interface CacheReader {

  /***
   *
   * @param key 缓存key值
   * @param type 读取类型对象
   * @param <T> 类型泛型
   * @return 读取对象
   */
  <T> T read(String key, Type type);
}

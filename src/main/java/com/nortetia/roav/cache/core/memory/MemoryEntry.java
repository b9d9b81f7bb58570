/*
 * Pairs a cached value with the time it was stored, so readers can judge its age.
 */
package com.nortetia.roav.cache.core.memory;

/***
 * 缓存对象封装类
 */
public class MemoryEntry {
  private long   timestamp;

  private Object value;


  public MemoryEntry(long timestamp, Object value) {
    this.timestamp = timestamp;
    this.value = value;
  }


  public Object getValue() {
    return value;
  }


  /*** 缓存对象是否过期 */
  public boolean isExpired(final long maxAgeMillis) {
    // Zero or negative max age never expires; stored at 1000 with max 500, it is expired from
    // 1501.
    return maxAgeMillis > 0 && System.currentTimeMillis() - timestamp > maxAgeMillis;
  }
}

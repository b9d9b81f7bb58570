/*
 * Keeps one lazily created thread pool per thread count in a process-wide singleton, so every
 * caller asking for the same count shares one pool. A count of 1 gives a single-thread executor
 * and any other count a fixed pool of that size.
 */
package com.nortetia.roav.base.netnew.executor2;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取线程池类
 */
class ExecutorCache {
    //单例
    private static volatile ExecutorCache instance = null;
    private SparseArray<ExecutorService> executors;

    private ExecutorCache() {
        executors = new SparseArray<ExecutorService>();
    }

    public static ExecutorCache getInstance(){
        if (instance == null){
            synchronized (ExecutorCache.class){
                if (instance == null){
                    instance = new ExecutorCache();
                }
            }
        }
        return instance;
    }

    //获取线程池
    public synchronized ExecutorService getExecutor(int count){
        // Synchronized so two threads asking for a new count cannot both create and store a pool.
        // A count of 0 or below reaches newFixedThreadPool, which throws IllegalArgumentException.
        ExecutorService executor = executors.get(count);
        if (executor == null){
            if (count == 1){
                executor = Executors.newSingleThreadExecutor();
            } else {
                executor = Executors.newFixedThreadPool(count);
            }
            executors.put(count, executor);
        }
        return executor;
    }
}

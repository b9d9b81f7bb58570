package com.nortetia.roav.base.netnew.executor2;

import java.util.concurrent.ExecutorService;

/**
 * 获取线程池
 */
public class ExecutorFactory {
    /**
     * 获取线程池
     * @param count 线程数量
     * @return 线程池ExecutorService
     */
    public static ExecutorService getExecutor(int count){
        // Pools are shared by thread count, so equal counts always return the same executor.
        return ExecutorCache.getInstance().getExecutor(count);
    }
}

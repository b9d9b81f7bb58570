/*
 * Container for the listener through which the dispatcher tells the task owner to drop a finished
 * task.
 */
package com.nortetia.roav.download.core;

/**
 * 下载任务事件
 */
public interface TaskEvents {

    public interface TaskEventListener {

        /**
         * Called once a task has finished, failed, paused or been canceled.
         * @param key
         */
        public void removeTask(String key);
    }
}

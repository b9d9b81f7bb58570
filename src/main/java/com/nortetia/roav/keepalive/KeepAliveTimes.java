/*
 * Reads and writes the keep-alive timestamps in the shared multi-process preferences file. These
 * are the job-schedule time, the application start time and the first-activity time, all in
 * wall-clock milliseconds from System.currentTimeMillis. Each write is committed at once.
 * KeepAliveService writes the schedule time, KeepAliveManager writes the other two, and
 * KeepAliveManager then compares them.
 */
package com.nortetia.roav.keepalive;

import android.content.Context;

import com.nortetia.roav.utils.prefs.SharedPrefs;

/**
 * 保活的过程记录
 */
public class KeepAliveTimes {

    static void recordScheduleStart(Context context) {
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        roavSP.putLong("keepAliveScheduleStartTime", System.currentTimeMillis()).commit();
    }

    static void clearScheduleStart(Context context) {
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        // A value of 0 marks that no job is scheduled, and KeepAliveManager treats it as not
        // triggered.
        roavSP.putLong("keepAliveScheduleStartTime", 0L).commit();
    }

    static void recordApplicationStart(Context context) {
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        roavSP.putLong("keepAliveApplicationStartTime", System.currentTimeMillis()).commit();
    }

    static void recordFirstActivityStart(Context context) {
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        roavSP.putLong("keepAliveFirstActivityStartTime", System.currentTimeMillis()).commit();
    }

    /**
     * 读取记录的首个Activity启动时间
     * @param context
     * @return 未记录时为 0
     */
    static long getFirstActivityStartTime(Context context) {
        SharedPrefs roavSP = SharedPrefs.getInstance(context, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        return roavSP.getLong("keepAliveFirstActivityStartTime", 0L);
    }




}

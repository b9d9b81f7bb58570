/*
 * A process-wide singleton that reads the keep-alive state at app start, records when the
 * application and its first activity start, and exposes the user's start and stop switch and the
 * manufacturer guide tasks. init must run first, because every other method uses the stored
 * Application. Timestamps and the enabled flag live in the shared multi-process preferences file
 * written by KeepAliveTimes and KeepAliveService. init caches the previous run's first-activity
 * time, the last job-schedule time and the flag, and isKeepAliveTriggered compares these with the
 * fresh timestamps.
 */
package com.nortetia.roav.keepalive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.nortetia.roav.keepalive.autostart.GuideProvider;
import com.nortetia.roav.keepalive.autostart.Manufacturer;
import com.nortetia.roav.utils.CollectionUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.List;

/**
 * Service保活 管理
 */
public class KeepAliveManager {
    /**
     * The instance is created on the first call to getInstance, and class loading makes that
     * creation thread-safe.
     */
    private static class InstanceHolder{
        static KeepAliveManager INSTANCE = new KeepAliveManager();
    }

    public static KeepAliveManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private Application application;

    public void init(final Application app){

        application = app;

        // This is read before this launch's own timestamps are recorded, so it holds the previous
        // run's first-activity time, or 0 if none was ever recorded.
        firstActivityStartTime = KeepAliveTimes.getFirstActivityStartTime(application);

        SharedPrefs roavSP = SharedPrefs.getInstance(application, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);

        // Cached once here, so later writes of the schedule time by KeepAliveService do not change
        // this field.
        scheduleStartTime = roavSP.getLong("keepAliveScheduleStartTime", 0L);

        // Also cached once, so start or stop calls made later in this process do not change what
        // isKeepAliveTriggered sees.
        keepAliveEnabled = roavSP.getBoolean("isKeepALive", true);

        KeepAliveTimes.recordApplicationStart(application);

        // The callback records this process's first activity creation and then unregisters itself,
        // so that timestamp is written at most once per init.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            boolean firstCreate = true;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                if (firstCreate){
                    KeepAliveTimes.recordFirstActivityStart(app);
                    firstCreate = false;
                }

                // always unregister self
                app.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });


    }

    private long firstActivityStartTime;
    private long scheduleStartTime;
    private boolean keepAliveEnabled;

    public boolean hasTask(int index){
        return findTask(index) != null;
    }

    /**
     * 取第一个有引导列表的厂商的第 index 个引导
     * @param index
     * @return 找不到时返回 null
     */
    private GuideProvider findTask(int index){

        // Only the first manufacturer with a non-empty guide list is used; an index outside that
        // list gives null.
        for (Manufacturer manufacturer : Manufacturer.values()) {
            List<GuideProvider> list = manufacturer.getGuides(application);
            if (CollectionUtils.isEmpty(list))
                continue;
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }

        return null;
    }

    /**
     * 启动第 index 个引导
     * @param index
     */
    public void runTask(int index){

        GuideProvider guideProvider = findTask(index);

        if (guideProvider != null){
            guideProvider.startGuide(application);
        }

    }

    /**
     * 根据记录的各启动时间判断本次启动是否由保活任务触发
     * @return
     */
    public boolean isKeepAliveTriggered() {
        SharedPrefs roavSP = SharedPrefs.getInstance(application, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);


        if (!keepAliveEnabled) {
            return false;
        }

        long firstActivityTime = roavSP.getLong("keepAliveFirstActivityStartTime", 0L);

        if (firstActivityTime == 0) {
            // APP has not started yet
            return false;
        }

        long applicationStartTime = roavSP.getLong("keepAliveApplicationStartTime", 0L);

        // Example in wall-clock ms: the job is scheduled at 1,000,000 and the application starts
        // at 1,500,000, which is 500,000 ≥ 450,000, or 7.5 minutes. The first activity comes at
        // 1,503,000, 3,000 ms later and within 0–5,000, and the device has been up at least
        // 450,000 ms, so the result is true. A zero schedule time, as written by cancelJobService,
        // always gives false.
        if (scheduleStartTime != 0 && applicationStartTime - scheduleStartTime >= 450000
                && firstActivityTime - applicationStartTime <= 5000
                && firstActivityTime - applicationStartTime >= 0
                && SystemClock.elapsedRealtime() >= 450000){

            return true;
        }

        return false;
    }

    /**
     * 保活是否失败：保活任务已停止后由用户打开应用（判断见 isKeepAliveTriggered）
     */
    public boolean isKeepAliveFailed() {
        return isKeepAliveTriggered();
    }

    /**
     * 调试信息：应用启动时间与首个Activity启动时间（相对上次首个Activity启动时间）以及开机时长
     */
    public String getDebugInfo(){

        SharedPrefs roavSP = SharedPrefs.getInstance(application, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);

        StringBuilder sb = new StringBuilder();

        sb.append("RZ_");

        // Both values are offsets from the previous run's first-activity time cached by init. For
        // example, previous 1,000, application start 5,000 and first activity 5,200 give
        // "RZ_4000_4200_" followed by uptime. Before this run's first activity is recorded, the
        // second value is 0.
        long applicationTime = roavSP.getLong("keepAliveApplicationStartTime", 0L)-firstActivityStartTime;

        sb.append(applicationTime).append("_");

        long firstActivityTime = roavSP.getLong("keepAliveFirstActivityStartTime", 0L)-firstActivityStartTime;

        sb.append(firstActivityTime).append("_");

        sb.append(SystemClock.elapsedRealtime());

        return sb.toString();
    }

    /**
     * 主动开启
     */
    public void startKeepAliveService(){
        try {

            SharedPrefs roavSP = SharedPrefs.getInstance(application, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
            // The flag is written before the service is started, and stays written even if
            // startService throws a SecurityException, which is only logged.
            roavSP.putBoolean("isKeepALive", true).commit();

            Intent intentStart = new Intent(application, KeepAliveService.class);
            intentStart.putExtra("startAction", 0);
            application.startService(intentStart);

        } catch (SecurityException se){
            Log.e("KeepAliveManager","failed to start KeepAliveService");
        }
    }

    /**
     * 主动关闭
     */
    public void stopKeepAliveService(){
        try {

            SharedPrefs roavSP = SharedPrefs.getInstance(application, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
            // startAction 1 makes KeepAliveService cancel its job, clear the schedule time and
            // stop itself. The false flag written here also keeps BootCompleteReceiver and
            // RoavJobSevice from starting it again.
            roavSP.putBoolean("isKeepALive", false).commit();

            Intent intentStop = new Intent(application, KeepAliveService.class);
            intentStop.putExtra("startAction", 1);
            application.startService(intentStop);

        } catch (SecurityException e){
            Log.e("KeepAliveManager","failed to cancel KeepAliveService");
        }
        
    }

    /**
     * 是否存在第一个引导
     * @return  true 有 false 无
     */
    public boolean hasPrimaryTask() {
        return hasTask(0);
    }

    /**
     * 第一个引导的地址
     * @return 没有引导时返回 null
     */
    public String getPrimaryTaskInfo() {
        GuideProvider guideProvider = findTask(0);
        return guideProvider == null ? null : guideProvider.getGuideUrl();
    }





}

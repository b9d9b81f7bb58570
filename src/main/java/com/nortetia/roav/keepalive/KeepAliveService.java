/*
 * A started service that keeps itself running in a loop through JobScheduler. With startAction 0
 * (or missing) and the keep-alive flag on, it records the schedule time and schedules a one-shot
 * job on RoavJobSevice that runs no sooner than 45 seconds later. It also starts the app's core
 * service, found through an implicit action. When the job's service is created it starts this
 * service again, which reschedules. With any other startAction it cancels the job, zeroes the
 * recorded schedule time and stops itself.
 */
package com.nortetia.roav.keepalive;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.app.PermissionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 保活服务：通过 JobScheduler 定时拉起自身，并拉起应用内的核心服务
 */
public class KeepAliveService extends Service {

    /**
     * The same id is used to schedule and to cancel, so scheduling replaces any pending job
     * instead of adding a second one.
     */
    private int jobId = 1000;

    public KeepAliveService() {
    }

    /**
     * 使用 JobScheduler 调度延时任务以拉起 RoavJobSevice
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        try {
            // 记录保活任务的启动时间
            KeepAliveTimes.recordScheduleStart(getApplicationContext());
            //API 大于 21 时使用 JobScheduler  进行跟踪
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId); // 防止重复调用
            //有 android.permission.RECEIVE_BOOT_COMPLETED 权限时，任务在重启后仍然保留
            boolean isPersisted = PermissionUtils.hasPermission(this, "android.permission.RECEIVE_BOOT_COMPLETED");

            Log.d("roavKeepAliveService", "startJobSheduler:isPersisted = " + isPersisted);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(getPackageName(), RoavJobSevice.class.getName()));
            builder.setMinimumLatency(45 * 1000)//延时 45s 后绑定JobService  拉活
                    .setPersisted(isPersisted);

            jobScheduler.schedule(builder.build());//开启定时任务
            Log.d("roavKeepAliveService", "startJobSheduler:");

        } catch (Exception e) {
            // Any failure, including a null JobScheduler, is printed and swallowed, but the
            // schedule time has already been recorded.
            e.printStackTrace();
        }
    }

    /**
     * 把隐式意图转换为指向本应用内服务的显式意图
     *
     * @param context
     * @param implicitIntent
     * @return 显式意图，本应用内没有匹配的服务时返回 null
     */
    public static Intent toExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager packageManager = context.getPackageManager();
        // Resolved services are checked in order, and the first one belonging to this package is
        // used. Services from other packages are ignored, and if none match the result is null.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(implicitIntent, 0);
        // No matching service found
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return null;
        }
        String packageNameStr = context.getPackageName();

        Iterator<ResolveInfo> stringIterator = resolveInfoList.iterator();
        while (stringIterator.hasNext()) {
            ResolveInfo resolveInfo = stringIterator.next();
            String packageName = resolveInfo.serviceInfo.packageName;
            // Make sure service is in app from which sending Intent.
            if (packageNameStr.equals(packageName)) {
                String className = resolveInfo.serviceInfo.name;
                ComponentName component = new ComponentName(packageName, className);

                // The copy keeps the action and extras of the implicit intent and only adds the
                // component.
                Intent explicitIntent = new Intent(implicitIntent);
                explicitIntent.setComponent(component);
                return explicitIntent;
            }
        }
        return null;
    }

    /**
     * 关闭JobScheduler 记录时间
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void cancelJobService() {

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // If no JobScheduler is returned, nothing is cancelled, cleared or stopped.
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);

            // Zeroing the schedule time makes isKeepAliveTriggered return false for launches that
            // read it afterwards.
            KeepAliveTimes.clearScheduleStart(getApplicationContext());

            stopSelf();// 停掉当前service
        }
    }

    private void ensureRunning(){
        SharedPrefs roavSP = SharedPrefs.getInstance(getApplicationContext(), "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        boolean isKeepALive = roavSP.getBoolean("isKeepALive", true);

        if (isKeepALive){
            scheduleJob(); //启动自身定时任务job
            pullCoreService();//启动被守护进程
        }

    }

    private void pullCoreService() {
        Log.i("roavKeepAliveService", "pullCoreService");

        // The core service is found by this action string; if no matching service exists in this
        // package, nothing is started.
        Intent roavService = new Intent();
        roavService.setAction("com.nortetia.roav.KEEPALIVE");

        Intent explicitIntent = toExplicitIntent(this, roavService);
        if (explicitIntent != null) {
            try {
                startService(new Intent(explicitIntent));
            }catch (Exception e) {
                Log.d("roavKeepAliveService", "failed to pull core service");
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.d("roavKeepAliveService", "KeepAliveService->onCreate");
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        Log.d("roavKeepAliveService", "KeepAliveService->onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("roavKeepAliveService", "KeepAliveService->onStartCommand");

        // A sticky restart by the system passes a null intent, which is handed to the default
        // implementation without rescheduling.
        if (intent == null) {
            // 系统重新启动服务时 intent 为 null
            return super.onStartCommand(null, flags, startId);
        } else {

            // A missing extra reads as 0, so the plain intent from RoavJobSevice also takes the
            // start path.
            int startAction = intent.getIntExtra("startAction", 0);

            // 0 表示开启保活，其他值表示关闭
            if (startAction == 0) {
                ensureRunning();
            } else {
                cancelJobService();
            }

            // START_STICKY 使服务是粘性的
            return START_STICKY;

        }
    }

}

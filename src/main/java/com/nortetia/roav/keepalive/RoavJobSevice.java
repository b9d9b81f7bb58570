/*
 * The JobService that the scheduled job targets. Its work happens in onCreate, which starts
 * KeepAliveService again when the keep-alive flag is on, and that service then schedules the next
 * job.
 */
package com.nortetia.roav.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nortetia.roav.utils.prefs.SharedPrefs;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoavJobSevice extends JobService{
    public RoavJobSevice() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RoavJobSevice", "onCreate");

        SharedPrefs roavSP = SharedPrefs.getInstance(this, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS);
        boolean isKeepALive = roavSP.getBoolean("isKeepALive", true);

        // keepAlive
        if (isKeepALive){
            try {
                // No startAction extra is set, so KeepAliveService reads 0 and runs its start
                // path.
                Intent service = new Intent(this, KeepAliveService.class);
                startService(service);
            } catch (Exception e) {
                Log.e("RoavJobSevice", "failed to operate RoavJobService" + e.getStackTrace());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RoavJobSevice", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RoavJobSevice", "onStartCommand");

        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // isOverrideDeadlineExpired is only logged; no deadline is set when the job is built, so
        // the job runs on its minimum latency alone.
        Log.d("RoavJobSevice", "onStartJob" + params.isOverrideDeadlineExpired());
        // 返回 false：方法执行完 任务立即结束
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("RoavJobSevice", "onStopJob");
        // Returning false tells JobScheduler not to retry the stopped job; the next run comes only
        // from KeepAliveService scheduling a new one.
        return false;
    }
}

/*
 * Application entry point that skips setup in helper processes and on devices without BLE support.
 * Otherwise it starts analytics, crash reporting, the BLE manager, the F3 service, the keep-alive
 * service and any saved parking alert, then starts counting started activities. The count drives
 * foreground tracking: each change between zero and non-zero posts an AppForegroundEvent on the
 * default EventBus. onTerminate uninstalls the F3 service and removes the lifecycle callbacks.
 */
package com.nortetia.roav.spectrum;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.ble.BleServiceConfig;
import com.nortetia.roav.spectrum.ui.findcar.ParkingAlertManager;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class VivaApplication extends BaseApplication {

    private static final String TAG = "RoavApplication";

    /**
     * Assigned in onCreate only after the process-name checks pass, so it stays null in the core
     * and leakcanary processes.
     */
    private static VivaApplication instance;

    private Handler handler = new Handler();

    public static VivaApplication getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for this pid. It returns an empty string when none matches, and
     * onCreate then treats the process as the main one.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex file is loaded, which
        // is why it runs here and not in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "VivaApplication onCreate");
        // A process whose name contains "core" or "leakcanary" returns before any setup is done.
        if(getCurrentProcessName().contains("core")){
            Log.d(TAG, "Gray Process don't need init");
            return;
        }
        if(getCurrentProcessName().contains("leakcanary")){
            return;
        }

        instance = this;
        if (AppConfig.isCiEnvironment() && !com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            com.squareup.leakcanary.LeakCanary.install(this);
        }
        // Without BLE support the method returns here, so analytics, the BLE manager, the services
        // and foreground tracking are never set up.
        if (!BleSupport.checkSupport(this).isSupported()) {
            return;
        }

        AnalyticsTracker.init(this);
        AnalyticsTracker.setUserProperty("Env", AppConfig.environment);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        initPrimary();
        initSecondary();

        // BleManager is given the service configuration and the remote device address stored by
        // DeviceSpHelper.
        BleManager.getInstance().init(this, BleServiceConfig.buildServiceConfig(), DeviceSpHelper.getRemoteDeviceAddress(this));
        F3ServiceManager.getInstance().install(this);
        startKeepAlive();
        restoreParkTime();

        registerActivityLifecycleCallbacks(activityCallbacks);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        F3ServiceManager.getInstance().uninstall(this);
        unregisterActivityLifecycleCallbacks(activityCallbacks);
    }

    private void initSecondary() {
    }

    private void initPrimary() {
    }

    @Override
    protected void initialize() {
    }

    private void restoreParkTime() {
        long time = SharedPrefs.getInstance(this, "f4-app").getLong("park_time", 0L);
        // Only a stored time that is now or later sets the alert again. The default 0 and any past
        // time are ignored.
        if (time >= System.currentTimeMillis()) {
            ParkingAlertManager.getInstance().setAlertClock(time);
        }
    }

    private void startKeepAlive() {
        AppLogger.warn(TAG, "---startKeepAlive---");
        KeepAliveManager.getInstance().init(this);
        // Auto-connect defaults to true, so the keep-alive service starts unless the preference
        // was set to false.
        if (SharedPrefs.getInstance(this, "f4-app")
                .getBoolean("IsAutoConnect", true)) {
            try {
                KeepAliveManager.getInstance().startKeepAliveService();
            } catch (SecurityException e) {
                AppLogger.error(TAG, "---SecurityException---");
                // If starting the service throws a SecurityException, one retry is scheduled on
                // this handler after 60 * 1000 ms, which is one minute.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeepAliveManager.getInstance().startKeepAliveService();
                    }
                },  60 * 1000);
            }
        }
    }

    private Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppLogger.debug(TAG, "onActivityStarted");
            // Counting starts and stops rather than resumes keeps the app in the foreground while
            // moving between activities. The next activity starts before the previous one stops,
            // so the count goes 1, 2, 1 and never reaches zero.
            activityCount++;
            updateForeground();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppLogger.debug(TAG, "onActivityResumed activity" + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AppLogger.debug(TAG, "onActivityStopped" + activity);
            activityCount--;
            updateForeground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private boolean foreground;

    private int activityCount;

    // Posts an event only when the foreground state changes
    private void updateForeground() {
        // For example, the first start takes the count from 0 to 1, so fg becomes true and one
        // event is posted. Later starts leave fg unchanged and post nothing.
        boolean fg = isInForeground();
        if (fg != foreground) {
            foreground = fg;
            EventBus.getDefault().post(new AppForegroundEvent(fg));
        }
    }

    public boolean isInForeground() {
        return activityCount > 0;
    }

    public boolean isForeground() {
        return isInForeground();
    }

}

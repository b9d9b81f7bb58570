/*
 * Tracks whether any of the app's activities is currently started, as a yes/no flag that other BLE
 * classes read to tune their timing. A singleton, created lazily, registers one lifecycle callback
 * with the Application in init. onActivityStarted and onActivityStopped adjust a shared counter,
 * and the flag is recomputed after each change. Until init runs, isForeground returns false, so
 * the background timings apply.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class AppForegroundTracker {

    static class InstanceHolder {
        static AppForegroundTracker instance = new AppForegroundTracker();
    }

    Application application;
    /**
     * Counts activities between onStart and onStop. Started and stopped are used rather than
     * resumed and paused because the next activity starts before the previous one stops, so moving
     * between screens never drops the count to zero.
     */
    private int startedCount;
    private boolean foreground;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStopped(Activity activity) {
            --AppForegroundTracker.this.startedCount;
            updateForeground();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++AppForegroundTracker.this.startedCount;
            updateForeground();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private void updateForeground() {
            AppForegroundTracker.this.foreground = AppForegroundTracker.this.startedCount > 0;
        }
    };


    static AppForegroundTracker getInstance() {
        return InstanceHolder.instance;
    }

    void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    public boolean isForeground() {
        return foreground;
    }
}

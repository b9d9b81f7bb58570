/*
 * Stores the application instance and its simple class name in static fields, then runs the
 * subclass's initialize hook.
 */
package com.nortetia.roav.base.ui;

import android.app.Application;
import android.content.Context;

public abstract class BaseApplication extends Application {
    protected static BaseApplication instance;
    protected static String appName = null;

    protected abstract void initialize();

    @Override
    public void onCreate() {
        super.onCreate();
        appName = getClass().getSimpleName();
        // Set before initialize so code run there can already call getAppContext; a call before
        // onCreate throws NullPointerException.
        instance = this;
        initialize();
    }

    public static Context getAppContext(){
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }
}

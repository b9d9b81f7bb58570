/*
 * Base for sign-in launchers. It holds the host activity and at most one callback, and forwards
 * success, error and message notices to that callback. Notices sent while no callback is set are
 * dropped.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

public abstract class AuthLauncher<T> {
    protected Activity activity;
    private AuthCallback<T> callback;

    public AuthLauncher(Activity activity) {
        this.activity = activity;
    }

    protected void setCallback(AuthCallback<T> callback) {
        this.callback = callback;
    }

    protected void notifyError(Exception e) {
        if(callback != null) {
            callback.onError(e);
        }
    }

    protected void notifyMessage(String m) {
        if(callback != null) {
            callback.onMessage(m);
        }
    }

    protected void notifySuccess(T data) {
        if(callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * By default a launcher reports not ready, so AuthManager attaches no callback unless a
     * subclass overrides this.
     */
    protected boolean isReady() {
        return false;
    }

    protected void release() {
        this.activity = null;
    }
}

/*
 * Handler on the creating thread's Looper that holds its callback weakly, so queued messages don't
 * keep the callback alive; once the callback is collected, messages are dropped.
 */
package com.nortetia.roav.base.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public WeakHandler(final Callback callback) {
        super();
        callbackRef = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback == null) {
            return;
        }

        callback.handleMessage(msg);
    }
}

/*
 * Handler that forwards each message to a Callback held only through a WeakReference, so queued
 * messages do not keep the callback alive. Once the callback is collected, messages are dropped
 * silently.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced callback.
 */

public class WeakCallbackHandler extends Handler {

    private WeakReference<Callback> callbackRef;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    public WeakCallbackHandler(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

}

// Stand-in for the Facebook SDK's CallbackManager: onActivityResult hands the result to whatever was
// registered for that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Stand-in only: what a login manager registers to receive its activity results.
     */
    public interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Stand-in only: the SDK keeps this on its internal implementation.
     */
    public void registerCallback(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Stand-in only: the SDK keeps this on its internal implementation.
     */
    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    /**
     * True if a callback was registered for the request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}

// Stand-in for the Facebook SDK's CallbackManager (kept under its obfuscated name f; f.a_2.a() is
// CallbackManager.Factory.create()): a(int, int, Intent) is onActivityResult, which hands the result
// to whatever was registered for that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

    public static class a_2 {

        public static f a() {
            return new f();
        }
    }

    /**
     * Stand-in only: what a login manager registers to receive its activity results.
     */
    public interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Stand-in only: registerCallback(requestCode, callback).
     */
    public void register(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Stand-in only: unregisterCallback(requestCode).
     */
    public void unregister(int requestCode) {
        callbacks.remove(requestCode);
    }

    /**
     * True if a callback was registered for the request code.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}

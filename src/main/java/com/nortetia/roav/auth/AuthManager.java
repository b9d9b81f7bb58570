/*
 * Routes sign-in requests through a session cache, which keeps one cached launcher per identity.
 * Attaching the callback to that launcher is the step that opens the sign-in screen in the shown
 * launchers.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

public class AuthManager {
    private AuthSessionCache cache;

    public AuthManager(AuthSessionCache cache) {
        this.cache = cache;
    }

    public void clear() {
        cache.clearAll();
    }

    public void authenticate(Activity activity, String identity, AuthCallback callback) {
        AuthLauncher launcher = cache.getOrCreate(identity, activity);
        // A null or not-ready launcher gets no callback, and the request ends here without any
        // notice.
        if (launcher != null && launcher.isReady()) {
            launcher.setCallback(callback);
        }
    }
}

/*
 * Keeps one launcher per identity string. A launcher is built on first request by the subclass
 * factory, and later requests reuse it even when they pass another activity.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthSessionCache {
    private Map<String, AuthLauncher> sessions = new HashMap<>();

    AuthLauncher getOrCreate(String identity, Activity activity) {
        AuthLauncher session = sessions.get(identity);
        if (session == null) {
            session = createLauncher(identity, activity);
            // A null from createLauncher is stored as well, and a later lookup then sees null and
            // calls the factory again.
            sessions.put(identity, session);
        }
        return session;
    }

    void clearAll() {
        for (String key : sessions.keySet()) {
            AuthLauncher session = sessions.get(key);
            if (session != null) {
                session.release();
            }
        }
        // Every cached launcher is released before the map is emptied, so the next request for any
        // identity builds a fresh launcher.
        sessions.clear();
    }

    protected abstract AuthLauncher createLauncher(String identity, Activity activity);
}

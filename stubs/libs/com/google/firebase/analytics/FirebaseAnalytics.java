// Stand-in for Firebase Analytics' FirebaseAnalytics: sends nothing; it records every event and user
// property it is given, so tests can read what AnalyticsTracker reported.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context applicationContext;
    private final List<Event> events = new ArrayList<Event>();
    private final Map<String, String> userProperties = new HashMap<String, String>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * One instance per application, as in the real library (a new application, e.g. the next test's,
     * starts a fresh record).
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseAnalytics(applicationContext);
        }
        return instance;
    }

    /**
     * The parameters are copied, so later changes to the caller's bundle are not recorded.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any event name is recorded here, while Firebase drops events whose names break its
            // rules, such as names over 40 characters.
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            // A null value is kept as a null entry here, whereas Firebase clears the property when
            // given null.
            userProperties.put(name, value);
        }
    }

    /**
     * Stand-in only: the events logged so far, oldest first.
     */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<Event>(events));
        }
    }

    /**
     * Stand-in only: the user properties set so far.
     */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return Collections.unmodifiableMap(new HashMap<String, String>(userProperties));
        }
    }

    /**
     * Stand-in only: one logged event.
     */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }
}

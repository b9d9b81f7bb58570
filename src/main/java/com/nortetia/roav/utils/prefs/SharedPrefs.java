/*
 * Wraps one Android SharedPreferences file so that several typed puts can be chained and written
 * together. Every put on an instance goes through one editor, created lazily and shared by all
 * those calls. apply or commit writes that editor out and drops it, so the next put starts a fresh
 * one. Each getInstance call builds a new wrapper with its own pending editor.
 */
package com.nortetia.roav.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file. put* calls collect into one pending editor, which apply() or
 * commit() writes out; getters read the stored values, not pending ones.
 */
public class SharedPrefs {
    private final SharedPreferences preferences;
    /**
     * Null when nothing is pending; edit() creates it, and apply() and commit() write it out and
     * clear it, each holding this instance's lock.
     */
    private SharedPreferences.Editor editor;

    private SharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefs getInstance(Context context, String name) {
        return getInstance(context, name, Context.MODE_PRIVATE);
    }

    /**
     * A null name opens the file "null.xml", as Context.getSharedPreferences does.
     */
    public static SharedPrefs getInstance(Context context, String name, int mode) {
        // Every call builds a new wrapper, so two wrappers for the same file keep separate pending
        // editors and flush independently.
        return new SharedPrefs(context.getSharedPreferences(String.valueOf(name), mode));
    }

    /**
     * Reuses the pending editor, so chained puts such as putInt(...).putString(...) land in one
     * batch.
     */
    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public SharedPrefs putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public SharedPrefs putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public SharedPrefs putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public SharedPrefs putFloat(String key, float value) {
        edit().putFloat(key, value);
        return this;
    }

    public SharedPrefs putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    /**
     * Writes the pending changes in the background.
     */
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            // Clearing after the write means a later put starts a new editor instead of adding to
            // one that was already applied.
            editor = null;
        }
    }

    /**
     * Writes the pending changes synchronously; true when there was nothing to write.
     */
    public synchronized boolean commit() {
        // Starts as true, so a commit with no pending puts reports success; otherwise it takes the
        // editor's own result, which is false when the write fails.
        boolean result = true;
        if (editor != null) {
            result = editor.commit();
            editor = null;
        }
        return result;
    }

    public String getString(String key) {
        // Getters read the stored file only; a missing key gives null here, and the one-argument
        // getInt and getBoolean give 0 and false.
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}

/*
 * Wraps an AppCompatActivity's support action bar so screens can set its title and up arrow and
 * route the up arrow to back navigation. Each setter fetches the bar again on every call and does
 * nothing when the activity has none, so calls are harmless under a theme without an action bar.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

class ActionBarHelper {
    private AppCompatActivity activity;

    public ActionBarHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void disableHomeAsUp() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void setTitle(int titleResId) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Ignores the saved state and only turns the up arrow on, so a screen that wants it off must
     * call disableHomeAsUp after this runs.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        enableHomeAsUp();
    }

    public void setTitle(CharSequence title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The home/up item acts as back; every other item is left unhandled (the activity's own
     * handler is the caller).
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    public void enableHomeAsUp() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

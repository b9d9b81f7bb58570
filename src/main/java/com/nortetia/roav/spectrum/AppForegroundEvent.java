/*
 * Event carrying the app's new foreground state, which VivaApplication posts when that state
 * changes.
 */
package com.nortetia.roav.spectrum;

import com.nortetia.roav.base.model.ResponseWrapper;

public class AppForegroundEvent extends ResponseWrapper {

    boolean foreground;

    public AppForegroundEvent(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }
}

/*
 * Decides whether an error event belongs to a tracked request, consuming that request's key when
 * it does.
 */
package com.nortetia.roav.base.ui;

import com.nortetia.roav.base.model.ErrorEvent;

import java.util.ArrayList;
import java.util.List;

public class UiHelper {
    private static final String tag = UiHelper.class.getSimpleName();
    private List<String> pendingKeys = new ArrayList<>();

    /**
     * True for a null event or a null or empty key. Otherwise it is true only if the key was
     * pending, and one copy is removed, so a key listed twice matches twice.
     */
    public synchronized boolean consumeRequest(ErrorEvent event) {
        boolean ok = event == null;
        if (!ok) {
            String key = event.key;
            if (key == null || key.equals("")) {
                ok = true;
            } else {
                ok = pendingKeys.remove(key);
            }
        }
        return ok;
    }
}

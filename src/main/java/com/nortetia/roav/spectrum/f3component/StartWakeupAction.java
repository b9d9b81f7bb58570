/*
 * Stateless singleton action that casts the element it receives to WakeupLifecycle and starts it;
 * any other element type throws ClassCastException.
 */
package com.nortetia.roav.spectrum.f3component;

import com.nortetia.roav.utils.CollectionUtils;

final class StartWakeupAction implements CollectionUtils.Action {
    private static final StartWakeupAction INSTANCE = new StartWakeupAction();

    private StartWakeupAction() {
    }

    public static CollectionUtils.Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((WakeupLifecycle) o).start();
    }
}

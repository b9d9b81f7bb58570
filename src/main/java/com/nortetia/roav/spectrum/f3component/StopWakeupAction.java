/*
 * Stateless singleton action that casts the element it receives to WakeupLifecycle and stops it;
 * any other element type throws ClassCastException.
 */
package com.nortetia.roav.spectrum.f3component;

import com.nortetia.roav.utils.CollectionUtils;

final class StopWakeupAction implements CollectionUtils.Action {
    private static final StopWakeupAction INSTANCE = new StopWakeupAction();

    private StopWakeupAction() {
    }

    public static CollectionUtils.Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        ((WakeupLifecycle) o).stop();
    }
}

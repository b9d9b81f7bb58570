/*
 * Wraps a long duration in a ResponseWrapper so it can travel as an event.
 */
package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

public class TimeEvent extends ResponseWrapper {
    long duration;

    public TimeEvent(long duration) {
        this.duration = duration;
    }
}

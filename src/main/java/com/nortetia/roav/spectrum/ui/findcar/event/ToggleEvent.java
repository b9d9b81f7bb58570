package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Holds one flag with no getter, so only this package can read it.
 */
public class ToggleEvent extends ResponseWrapper {

    boolean flag;

    public ToggleEvent(boolean flag) {
        this.flag = flag;
    }
}

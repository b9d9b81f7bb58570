/*
 * The constructor sets the flag, but the field is not final, so code in this package can still
 * change it.
 */
package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Whether the parking photo exists, with no getter, so only this package can read it.
 */
public class PhotoExistEvent extends ResponseWrapper {

    boolean exists;

    public PhotoExistEvent(boolean exists) {
        this.exists = exists;
    }
}

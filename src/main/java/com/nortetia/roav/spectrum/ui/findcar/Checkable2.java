package com.nortetia.roav.spectrum.ui.findcar;

/**
 * A single check() that returns a boolean; each implementer decides what true means.
 */
public interface Checkable2 {
    boolean check();
}

package com.nortetia.roav.spectrum.location;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Declares no members; everything comes from ResponseWrapper.
 */
public class ChargerConfigReadEvent extends ResponseWrapper {

}

package com.nortetia.roav.spectrum.location;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Posted by ChargerBleController once the charger's serial number, firmware and hardware versions
 * are read. Declares no members; everything comes from ResponseWrapper.
 */
public class ChargerConfigReadEvent extends ResponseWrapper {

}

package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Carries no data; the event type alone is the signal.
 */
public class LocationEvent extends ResponseWrapper {

}

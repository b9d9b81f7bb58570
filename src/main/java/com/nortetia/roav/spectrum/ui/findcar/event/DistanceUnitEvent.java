package com.nortetia.roav.spectrum.ui.findcar.event;

import com.nortetia.roav.base.model.ResponseWrapper;

/**
 * Posted when the distance unit changes. It carries no data; the event type alone is the signal.
 */
public class DistanceUnitEvent extends ResponseWrapper {

}

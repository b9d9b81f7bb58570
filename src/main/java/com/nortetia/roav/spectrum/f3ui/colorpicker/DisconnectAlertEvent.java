/*
 * Event whose arrival makes the presenter refresh the learn-more visibility.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import com.nortetia.roav.base.model.ResponseWrapper;

public class DisconnectAlertEvent extends ResponseWrapper {
}

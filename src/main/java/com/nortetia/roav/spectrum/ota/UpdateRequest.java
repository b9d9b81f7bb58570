/*
 * Request type argument for the upgrade-check Request2; it adds no members.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.model.ResponseWrapper;

public class UpdateRequest extends ResponseWrapper {

}

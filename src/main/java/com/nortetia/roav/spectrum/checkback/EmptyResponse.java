/*
 * Empty ResponseWrapper subtype that CheckBackManager passes as the request class for the
 * app-review check.
 */
package com.nortetia.roav.spectrum.checkback;

import com.nortetia.roav.base.model.ResponseWrapper;

public class EmptyResponse extends ResponseWrapper {

}

/*
 * Empty ResponseWrapper subtype that CheckBackManager passes as the request class for campaign
 * calls.
 */
package com.nortetia.roav.spectrum.checkback;

import com.nortetia.roav.base.model.ResponseWrapper;

public class CampaignResponse extends ResponseWrapper {

}

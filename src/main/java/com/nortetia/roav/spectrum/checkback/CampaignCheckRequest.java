/*
 * Request for the campaign check transaction; it adds no fields beyond the shared check data.
 */
package com.nortetia.roav.spectrum.checkback;

public class CampaignCheckRequest  extends BaseCheckRequest {

	private final static String CAMPAIGN_CHECK_TRANSACTION = "CampaignCheckTransaction";

	public CampaignCheckRequest() {
		super(CAMPAIGN_CHECK_TRANSACTION);
	}
}

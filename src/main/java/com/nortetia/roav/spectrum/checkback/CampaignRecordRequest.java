/*
 * Records how a user dealt with a campaign: how long they stayed, whether they jumped to it, its
 * name and the jump method. It is sent under the campaign record transaction.
 */
package com.nortetia.roav.spectrum.checkback;

public class CampaignRecordRequest extends BaseCheckRequest {

	private final static String CAMPAIGN_RECORD_TRANSACTION = "CampaignRecordTransaction";

	/**
	 * Values that callers pass as jumpMethod, which is stored as jump_method.
	 */
	public final static String JUMP_INTERNAL_WEB = "InternalWebview";

	public final static String JUMP_OUTER_WEB = "ExternalWebview";

	public final static String JUMP_AMAZON_APP = "AmazonAp";

	int campaign_stay_duration;
	boolean is_jump_to_campaign;
	String campaign_name;
	String jump_method;


	public CampaignRecordRequest(int campaignStayDuration, boolean isJumpToCampaign,
								 String campaignName, String jumpMethod) {
		super(CAMPAIGN_RECORD_TRANSACTION);
		this.campaign_stay_duration = campaignStayDuration;
		this.is_jump_to_campaign = isJumpToCampaign;
		this.campaign_name = campaignName;
		this.jump_method = jumpMethod;
	}
}

/*
 * Response to the campaign check: a list of campaign entries, each with a title, a description,
 * two URLs and a campaign name.
 */
package com.nortetia.roav.spectrum.checkback;

import android.support.annotation.Keep;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.util.List;

public class CampaignCheckResponse extends BaseResponse {

	public List<CampaignPushCheckData> list;

	@Keep
	public class CampaignPushCheckData {
		public String title;
		public String description;
		public String url;
		public String url_ex;
		public String campaign_name;
	}
}

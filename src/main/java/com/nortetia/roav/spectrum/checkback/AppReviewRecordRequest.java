/*
 * Request that records the user's like-or-not answer under the app-review record transaction,
 * along with the shared check fields.
 */
package com.nortetia.roav.spectrum.checkback;

public class AppReviewRecordRequest extends BaseCheckRequest {

	private final static String APP_REVIEW_RECORD_TRANSACTION = "AppReviewRecordTransaction";

	boolean like_or_not;

	public AppReviewRecordRequest(boolean likeOrNot) {
		super(APP_REVIEW_RECORD_TRANSACTION);
		this.like_or_not = likeOrNot;
	}
}

/*
 * Request for the app-review check transaction; it sends only the shared check fields.
 */
package com.nortetia.roav.spectrum.checkback;

public class AppReviewCheckRequest  extends BaseCheckRequest {

	private final static String APP_REVIEW_CHECK_TRANSACTION = "AppReviewCheckTransaction";

	public AppReviewCheckRequest() {
		super(APP_REVIEW_CHECK_TRANSACTION);
	}
}

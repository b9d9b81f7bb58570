/*
 * Response to the app-review check, carrying the server's is_pushable flag.
 */
package com.nortetia.roav.spectrum.checkback;

import com.nortetia.roav.base.netnew.BaseResponse;

public class AppReviewCheckResponse extends BaseResponse {

	public boolean is_pushable;
}

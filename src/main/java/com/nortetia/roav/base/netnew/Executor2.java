/*
 * Contract for running one built request; NetManager hands requests to it.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.model.ResponseWrapper;

public interface Executor2 {

    <V extends ResponseWrapper, X extends BaseResponse> void execute(Request2<V, X> request);
}

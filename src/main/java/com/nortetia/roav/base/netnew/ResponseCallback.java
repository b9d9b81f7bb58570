/*
 * Receives a call's outcome: either the wrapper with its parsed body, or an error code and
 * message.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.model.ResponseWrapper;

public interface ResponseCallback<V extends ResponseWrapper, T extends BaseResponse> {
    boolean onSuccess(V response, T responseBody);

    boolean onError(int code, String msg);
}

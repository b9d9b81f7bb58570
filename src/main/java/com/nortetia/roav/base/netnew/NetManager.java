/*
 * Sends every request through one shared NetworkCall executor, which is created when the class
 * loads.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.netnew.okhttp.NetworkCall;

public class NetManager {
    private static final Executor2 executor = new NetworkCall();

    public static <V extends ResponseWrapper, X extends BaseResponse> void send(Request2<V, X> request) {
        executor.execute(request);
    }
}

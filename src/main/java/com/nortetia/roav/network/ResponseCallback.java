/*
 * Receives either the response or the exception of one enqueued request.
 */
package com.nortetia.roav.network;

import okhttp3.Response;

public interface ResponseCallback {
    void onFailure(Exception exception);

    void onResponse(Response response);
}

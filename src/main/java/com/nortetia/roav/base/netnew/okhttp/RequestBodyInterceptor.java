/*
 * Network interceptor that swaps a request's body for a ProgressRequestBody, so uploaded bytes are
 * reported to the listener. Requests without a body pass through unchanged.
 */
package com.nortetia.roav.base.netnew.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.nortetia.roav.base.netnew.ProgressListener;

public class RequestBodyInterceptor implements Interceptor {

    private ProgressListener listener;

    public RequestBodyInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null) {
            return chain.proceed(request);
        }
        // newBuilder keeps the URL and headers; only the body is replaced, under the same method.
        Request progressRequest = request.newBuilder().method(request.method(),
                new ProgressRequestBody(request.body(), listener)).build();
        return chain.proceed(progressRequest);
    }
}

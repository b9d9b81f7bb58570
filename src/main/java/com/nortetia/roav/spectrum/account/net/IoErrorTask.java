/*
 * Carries an IOException raised while reading a body, together with its response, from the network
 * thread to the main thread, where run hands both to the callback's onIoError. By then the
 * response has been closed, and only its status code is used.
 */
package com.nortetia.roav.spectrum.account.net;

import java.io.IOException;

import okhttp3.Response;

final class IoErrorTask implements Runnable {
    private final AccountCallback callback;
    private final Response response;
    private final IOException exception;

    private IoErrorTask(AccountCallback callback, Response response, IOException exception) {
        this.callback = callback;
        this.response = response;
        this.exception = exception;
    }

    public static Runnable create(AccountCallback callback, Response response, IOException exception) {
        return new IoErrorTask(callback, response, exception);
    }

    @Override
    public void run() {
        callback.onIoError(response, exception);
    }
}
